/*
 * Forces a square size by letting the parent measure the width and then using that width as the
 * height too.
 */
package com.calteren.wamiAPP.CustomUI;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RemoteImageView as high as it is wide, for the cells of the gallery grid.
 */
public class SquaredRemoteImageView extends RemoteImageView
{
	public SquaredRemoteImageView(Context context)
	{
		super(context);
	}

	public SquaredRemoteImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured height is discarded, so a view measured 200 px wide ends up 200 by 200
		// whatever height spec it got.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
