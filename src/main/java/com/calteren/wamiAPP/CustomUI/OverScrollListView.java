/*
 * Keeps a ListView from overscrolling unless its items overflow the view, and records the
 * intrinsic height of the footer drawable as an overscroll length that subclasses can read. Each
 * constructor first calls setOverScrollLength(Context). The isInitialized field is still false at
 * that point, so that call runs initOver and sets the flag; the constructor's own check that
 * follows then finds the flag set and skips. overScrollBy passes every argument to the ListView
 * implementation unchanged.
 */
package com.calteren.wamiAPP.CustomUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;

/**
 * <h2> OverScrollListView </h2>
 * ListView that overscrolls only when its content scrolls
 */
@SuppressLint("NewApi")
public class OverScrollListView extends ListView
{
	/**
	 * Intrinsic height of the footer drawable, or -1 when the drawable reports no intrinsic
	 * height.
	 */
	private int overScrollLength;

	private boolean isInitialized = false;
	private Context context;

	private static final String TAG = "OverScrollListView";

	/**
	 * @see #OverScrollListView(Context)
	 * @param context context chain
	 */
	public OverScrollListView(Context context)
	{
		super(context);
		this.context = context;
		setOverScrollLength(context);
		if (!this.isInitialized)
			initOver();
	}

	/**
	 * @see #OverScrollListView(Context)
	 * @param context context chain
	 * @param attrs
	 */
	public OverScrollListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setOverScrollLength(context);
		if (!this.isInitialized)
			this.isInitialized = initOver();
	}

	/**
	 * @see #OverScrollListView(Context)
	 * @param context context chain
	 * @param attrs
	 * @param defStyle
	 */
	public OverScrollListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		setOverScrollLength(context);
		if (!this.isInitialized)
			this.isInitialized = initOver();
	}

	protected void setOverScrollLength(Context context)
	{
		Drawable dFooter = context.getResources().getDrawable(R.drawable.footer);
		int height = dFooter.getIntrinsicHeight();
		Log.d(TAG, "footer height: "+height);
		
		setOverScrollLength(height);

		// For every constructor, this is where initOver first runs, because it comes before the
		// constructor's own check.
		if (!this.isInitialized)
			this.isInitialized = initOver();
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY,int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
	{
		return super.overScrollBy(deltaX, deltaY , scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
	
	/**
	 * Enables overscroll only when the content is scrollable
	 */
	private boolean initOver()
	{
		// In this mode a list whose items fit inside the view shows no overscroll effect.
		setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
		Log.d(TAG, "initOver");
		return true;
	}

	protected int getOverScrollLength()
	{
		return overScrollLength;
	}

	protected void setOverScrollLength(int overScrollLength)
	{
		this.overScrollLength = overScrollLength;
	}
}
