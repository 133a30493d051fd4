/*
 * Applies the divider drawable, the divider mode and the divider padding once, in the constructor,
 * from the style that the given theme attribute resolves to.
 */
package com.calteren.wamiAPP.CustomUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.LinearLayout;

/**
 * A LinearLayout taking its dividers (divider, showDividers, dividerPadding) from the style that a
 * theme attribute names, and nothing else of that style. TabList makes its row of tabs with it.
 */
public class IcsLinearLayout extends LinearLayout
{
	/**
	 * Sorted by attribute id, as obtainStyledAttributes needs.
	 */
	private static final int[] LL = new int[] { android.R.attr.divider, android.R.attr.showDividers,
			android.R.attr.dividerPadding };
	/**
	 * These indexes point into LL and so into the TypedArray, so they must follow the order of LL.
	 */
	private static final int LL_DIVIDER = 0;
	private static final int LL_SHOW_DIVIDER = 1;
	private static final int LL_DIVIDER_PADDING = 2;

	public IcsLinearLayout(Context context, int defStyleAttr)
	{
		super(context);
		// The null AttributeSet means no XML values are read. The 0 means there is no fallback
		// style resource, so only the style found through defStyleAttr counts.
		TypedArray a = context.obtainStyledAttributes(null, LL, defStyleAttr, 0);
		try
		{
			setDividerDrawable(a.getDrawable(LL_DIVIDER));
			// When the style lacks a value, no dividers are shown and the padding is 0.
			setShowDividers(a.getInt(LL_SHOW_DIVIDER, SHOW_DIVIDER_NONE));
			setDividerPadding(a.getDimensionPixelSize(LL_DIVIDER_PADDING, 0));
		}
		finally
		{
			// The array goes back to its pool even if a setter throws, and it must not be read
			// after this.
			a.recycle();
		}
	}
}
