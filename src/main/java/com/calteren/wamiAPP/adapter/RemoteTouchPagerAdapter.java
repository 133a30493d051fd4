/*
 * Serves a ViewPager with one RemoteImageView per URL, fitted whole in the page. Each page is
 * built fresh in instantiateItem, added to the container and used as its own key, then removed in
 * destroyItem.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calteren.wamiAPP.CustomUI.RemoteImageView;
import com.calteren.wamiAPP.R;

import java.util.ArrayList;

/**
 * One page for each image URL of the gallery, the whole image fitted in the page and loaded when
 * the page is made.
 */
public class RemoteTouchPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> urls;

	public RemoteTouchPagerAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// No view is recycled, so each page is built again whenever the pager instantiates it.
		RemoteImageView image = new RemoteImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The default image resource is set before the remote load call on the next line.
		image.setDefaultImageResId(R.drawable.placeholder_squared);
		image.setRemoteImageBitmap(urls.get(position), null);
		container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The view itself is returned as the page key, which is why isViewFromObject can compare
		// by identity.
		return image;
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
