package com.calteren.wamiAPP;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calteren.wamiAPP.json.category.ItemChildren;

/** Starts the app as a user does and taps a drawer entry of its home screen. */
class DrawerTap {

	/** Returns the Intent the entry with this title starts. */
	static Intent open(String title) throws Exception {
		MainActivityCityB home = StartedApp.start();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		shadowOf(home).clearNextStartedActivities();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			Object entry = drawer.getAdapter().getItem(i);
			if (entry instanceof ItemChildren && ((ItemChildren) entry).getTitle().equals(title))
				drawer.performItemClick(null, i, i);
		}
		return shadowOf(home).getNextStartedActivity();
	}
}
