package com.calteren.wamiAPP.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding a ViewPager: the first child given in XML if it is one, otherwise one made
 * here filling the container.
 */
public class PagerContainer extends FrameLayout {

	private ViewPager pager;

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewPager) {
			pager = (ViewPager) getChildAt(0);
		} else {
			pager = new ViewPager(getContext());
			addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public ViewPager getViewPager() {
		return pager;
	}
}
