/*
 * Reuses MenuDrawerAdapter's binding unchanged, with only the row layout resource passed in.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;

import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.ArrayList;

/**
 * Rows of the tablet sidebar. They are the drawer's rows (label, thumbnail and the background of
 * the item's group), so the row layout holds the same ids as the drawer's: thumbnail, label and
 * drawer_item.
 */
public class SideBarCustomAdapter extends MenuDrawerAdapter {

	public SideBarCustomAdapter(Context context, int resource, ArrayList<ItemChildren> items) {
		// The layout resource given here must contain the view ids that MenuDrawerAdapter looks
		// up.
		super(context, resource, items);
	}
}
