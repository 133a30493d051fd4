/*
 * Supplies two plain colored pages to a ViewPager, built fresh in instantiateItem and used as
 * their own keys.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calteren.wamiAPP.R;

/**
 * The pages behind the update progress: page 0 is the day, page 1 the night, each in the colours of
 * a clear sky of the weather screens. UpdateActivityB shows the one of the current hour.
 */
public class UpdatePagerAdapter extends PagerAdapter {

	/**
	 * The array order is the page index, so index 0 must stay the day colour and index 1 the night
	 * colour.
	 */
	private static final int[] PAGE_COLORS = { R.color.day_clear, R.color.night_clear };

	private Context context;

	public UpdatePagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return PAGE_COLORS.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = new View(context);
		// Positions come from the pager and stay below getCount, which is the array length, so the
		// index is in range.
		page.setBackgroundColor(context.getResources().getColor(PAGE_COLORS[position]));
		container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
