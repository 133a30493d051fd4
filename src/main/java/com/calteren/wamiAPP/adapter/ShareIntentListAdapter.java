/*
 * Lists the apps resolved for a share intent, drawing each ResolveInfo's icon and label through
 * the PackageManager into a row inflated from the given layout resource.
 */
package com.calteren.wamiAPP.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.R;

import java.util.List;

/**
 * Rows of the share chooser: the icon and the name of each app that can receive the text.
 */
public class ShareIntentListAdapter extends ArrayAdapter<ResolveInfo> {

	private int resource;

	public ShareIntentListAdapter(Activity context, int resource, List<ResolveInfo> apps) {
		super(context, resource, apps);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and both the icon and the label are overwritten below, so
		// nothing from an earlier app stays in the row.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(resource, parent, false);
		}
		// The icon and the label are loaded from the PackageManager on every bind, with no cache
		// kept by this adapter.
		PackageManager pm = getContext().getPackageManager();
		ResolveInfo app = getItem(position);
		((ImageView) convertView.findViewById(R.id.thumbnail)).setImageDrawable(app.loadIcon(pm));
		((TextView) convertView.findViewById(R.id.label)).setText(app.loadLabel(pm));
		return convertView;
	}
}
