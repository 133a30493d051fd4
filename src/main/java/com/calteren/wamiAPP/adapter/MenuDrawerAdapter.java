/*
 * Shows navigation drawer entries, each with a title, an optional icon and a background chosen by
 * the entry's group. getView reuses a ViewHolder and calls three setters per row. setDecoration
 * reads the group on a new thread and posts the background change back to the view, so the
 * background is applied only after getView has returned.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

public class MenuDrawerAdapter extends ArrayAdapter<ItemChildren> {
	private static final String TAG = "MenuDrawerAdapter";

	private int resource;

	private Context context;
	
	public MenuDrawerAdapter(Context context, int resource,ArrayList<ItemChildren> categories) {
		super(context, resource, categories);
		this.resource = resource;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(resource, null);
		
			holder = new ViewHolder();
			// The three looked-up views are stored in the holder so recycled rows skip
			// findViewById.
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.label = (TextView) convertView.findViewById(R.id.label);
			holder.drawerItem = (ViewGroup)convertView.findViewById(R.id.drawer_item);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}	
		setLabel(getItem(position),holder.label);
		setThumbnail(getItem(position),holder.thumbnail);
		setDecoration(getItem(position),holder.drawerItem);
		return convertView;
	}

	private void setLabel(ItemChildren item, TextView label) {
		if(item.getLabelTitle()!=null){
			label.setText(item.getLabelTitle());
		}
		else{
			// A null title gives an empty label, which also clears text left from a recycled row.
			label.setText("");
		}
	}

	private void setThumbnail(ItemChildren itemChildren, ImageView thumbnail) {
		if(itemChildren.hasThumbnail()){
			thumbnail.setVisibility(View.VISIBLE);
			Utilities.setPicassoIcon(thumbnail,itemChildren.getThumbnail(), R.drawable.placeholder_rounded);
		}else{
			// INVISIBLE keeps the icon's space, so labels stay aligned whether or not an entry has
			// an icon.
			thumbnail.setVisibility(View.INVISIBLE);
		}
	}

	private void setDecoration(final ItemChildren item,final ViewGroup drawerItem) {
		// pick the background selector by group; other groups are left untouched
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				switch(item.getGroup()){
					case 0:{	
						drawerItem.post(new Runnable() {					
							@Override
							public void run() {
								
								drawerItem.setBackgroundResource(R.drawable.drawer_menu_item_default_selector);
							}
						});
					}break;
					case 1:{
						drawerItem.post(new Runnable() {
							@Override
							public void run() {
								drawerItem.setBackgroundResource(R.drawable.drawer_menu_item_selector);
							}
						});
					}break;
					default:
						break;
				}	
			}
		}).start();
	}
	
	private static class ViewHolder{
		public ImageView thumbnail;
		public TextView label;
		public ViewGroup drawerItem;
	}
}
