/*
 * Shows a horizontally scrolling strip of date tabs, one for each entry in the dates list, and
 * tracks which tab is selected. setItems stores the list, and notifyDataSetChanged rebuilds every
 * tab through addTab, so dates must be set before any rebuild. Each tab carries its index as a
 * tag. The click listener reads that tag, notifies tabListener and calls setCurrentItem, which
 * recolours the old and new tabs and posts mTabSelector to scroll the chosen tab to the centre.
 * The pending scroll is removed when the view leaves the window and posted again when it returns.
 */
package com.calteren.wamiAPP.CustomUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteren.wamiAPP.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TabList extends HorizontalScrollView
{
	public interface OnTabClickListener
	{
		void onTabClick(int position);

		void onTabReselected(int position);
	}

	/**
	 * A click on the tab that is already selected goes to onTabReselected, and any other click
	 * goes to onTabClick. With no listener set, the selection still changes.
	 */
	private final View.OnClickListener mTabClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			int oldSelected = mSelectedTabIndex;
			int newSelected = (Integer) view.getTag();

			if (oldSelected == newSelected && tabListener != null)
				tabListener.onTabReselected(newSelected);
			else if (tabListener != null)
				tabListener.onTabClick(newSelected);
			setCurrentItem(newSelected);
		}
	};

	protected final IcsLinearLayout mTabLayout;

	protected Runnable mTabSelector;

	protected int mSelectedTabIndex;

	protected OnTabClickListener tabListener;

	private ArrayList<Date> dates;

	public TabList(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setHorizontalScrollBarEnabled(false);

		mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public TabList(Context context)
	{
		this(context, null);
	}

	/**
	 * @param listener
	 */
	public void setOnTabReselectedListener(OnTabClickListener listener)
	{
		tabListener = listener;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		// With an exact width the viewport is filled, so tabs that are narrower in total than the
		// strip are stretched across it.
		boolean lockedExpanded = View.MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		if (lockedExpanded && oldWidth != newWidth)
			// Recenter the tab display if we're at a new (scrollable) size.
			setCurrentItem(mSelectedTabIndex);
	}

	// backgrounds are set as color resources (R.color.**)
	@SuppressLint("NewApi")
	protected void deselectItemAtPosition(int position)
	{
		// Every child of a tab is cast to TextView, so the tab layout must hold only text views. A
		// position with no tab, such as -1, yields null and is skipped.
		final LinearLayout view = (LinearLayout) mTabLayout.getChildAt(position);

		if (view != null)
		{
			view.setBackgroundResource(R.color.date_background_color);
			int normalBgColor = this.getContext().getResources().getColor(R.color.date_text_color);
			int childCount = view.getChildCount();
			for (int i = 0; i < childCount; i++)
				((TextView) view.getChildAt(i)).setTextColor(normalBgColor);
		}

	}

	protected void selectItemAtPosition(int position)
	{
		final LinearLayout view = (LinearLayout) mTabLayout.getChildAt(position);

		if (view != null)
		{
			int selectedBgColor = this.getContext().getResources().getColor(android.R.color.white);
			view.setBackgroundResource(R.color.date_selected_background_color);
			int childCount = view.getChildCount();
			for (int i = 0; i < childCount; i++)
				((TextView) view.getChildAt(i)).setTextColor(selectedBgColor);
		}

	}

	private void animateToTab(final int position)
	{
		final View tabView = mTabLayout.getChildAt(position);
		if (mTabSelector != null)
		{
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable()
		{
			public void run()
			{
				// Centres the tab: a tab at left 400 and 100 wide, in a 300-wide strip, gives 400
				// - (300 - 100) / 2 = 300. Running this through post defers the width reads to a
				// later turn of the message queue.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				TabList.this.smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (mTabSelector != null)
		{
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (mTabSelector != null)
		{
			removeCallbacks(mTabSelector);
		}

	}

	protected void addTab(int index)
	{

		SimpleDateFormat formatDayOfWeek = new SimpleDateFormat("EEEE", Locale.getDefault()); // the date format, e.g. "Saturday"
		SimpleDateFormat formatMonth = new SimpleDateFormat("MMM", Locale.getDefault());
		SimpleDateFormat formatDay = new SimpleDateFormat("dd", Locale.getDefault());
		LinearLayout tabView = null;
		LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is expected to hold three TextViews in this order: weekday, day of month and
		// month.
		tabView = (LinearLayout) inflater.inflate(R.layout.date_item_event, null);

		tabView.setTag(Integer.valueOf(index));
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);

		TextView title = (TextView) tabView.getChildAt(0);
		title.setText(formatDayOfWeek.format(dates.get(index)));

		TextView dateday = (TextView) tabView.getChildAt(1);
		// The dd pattern pads the day to two digits, so the 5th shows as 05.
		dateday.setText(formatDay.format(dates.get(index)));

		TextView datemonth = (TextView) tabView.getChildAt(2);
		datemonth.setText(formatMonth.format(dates.get(index)).toUpperCase(Locale.getDefault()));

		// The width comes from an integer resource, and the 2-pixel right margin leaves a gap
		// between tabs.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.getResources().getInteger(R.integer.date_item_width), LayoutParams.MATCH_PARENT);

		lp.setMargins(0, 0, 2, 0);

		mTabLayout.addView(tabView, lp);
	}

	public Date getSelectedItem()
	{
		// Returns null for a null or empty list; otherwise the selected index must lie within the
		// list.
		return (dates == null || dates.size() <= 0) ? null : dates.get(mSelectedTabIndex);
	}

	public Date getItemAtPosition(int position)
	{
		return (dates == null || dates.size() <= 0) ? null : dates.get(position);
	}

	public ArrayList<Date> getListItems()
	{
		return dates;
	}

	public void setItems(ArrayList<Date> items)
	{
		this.dates = items;
		// Rebuilds the tabs. Without a setCurrentItem call, the previous selection index is kept,
		// clamped to the new size.
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<Date> items, int currentItem)
	{
		this.dates = items;
		// Marks the index on the old tabs first. notifyDataSetChanged then rebuilds and reselects
		// it, so with five dates an index of 7 becomes 4.
		setCurrentItem(currentItem);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged()
	{
		// Requires dates to be set. An empty list leaves no tabs and drops the selection index to
		// -1.
		mTabLayout.removeAllViews();
		int count = dates.size();
		for (int i = 0; i < count; i++)
			addTab(i);
		if (mSelectedTabIndex >= count)
			mSelectedTabIndex = count - 1;
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	/**
	 * set current item of the date list
	 * 
	 * @param item
	 *            the date you want to set
	 */
	public void setCurrentItem(int item)
	{
		// Deselects by the stored index before replacing it, so the previous tab loses its
		// highlight colours.
		deselectItemAtPosition(mSelectedTabIndex);
		mSelectedTabIndex = item;
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++)
		{

			final View child = mTabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected)
				animateToTab(item);

		}
		selectItemAtPosition(item);
	}

}
