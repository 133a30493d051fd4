/*
 * Abstract base for screen tests. Before each test it loads the guide into a plain host activity.
 * Its helpers look up items by id, tap an entry in a drawer built on the host and capture the
 * intent started, and build the started screen from that intent. Other helpers wait for background
 * work and read action bar and view texts.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calteren.wamiAPP.adapter.MenuDrawerAdapter;
import com.calteren.wamiAPP.helper.NavigationActivityHelper;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.update.DataManager;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Loads the raw guide as the offline update does and starts screens from a host activity through
 * their real starters.
 */
public abstract class ScreenTestBase {

	protected Activity host;

	@Before
	public void loadGuide() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Must run before leaf(), tapDrawerEntry() or any item lookup, which only find ids once
		// the guide is stored.
		DataManager.retrieveOfflineCategoryJSON(host);
	}

	protected ItemChildren leaf(int id) {
		// get(0) throws for an id the guide does not contain.
		return ItemChildren.getItemChildren(host, new String[] { String.valueOf(id) }).get(0);
	}

	/**
	 * Taps the drawer entry with this title, in the drawer the home screen builds from the guide's
	 * top level, and returns what it starts.
	 */
	protected Intent tapDrawerEntry(String title) {
		// The drawer is built on the host's own content view, so the helper's clicks start
		// activities from the host.
		DrawerLayout layout = new DrawerLayout(host);
		ListView list = new ListView(host);
		layout.addView(list, new DrawerLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		host.setContentView(layout);
		// The cast requires the returned list to be an ArrayList; any other list type throws
		// ClassCastException.
		ArrayList<ItemChildren> entries = (ArrayList<ItemChildren>) ItemChildren.getChildren(host, 1);
		NavigationActivityHelper helper = new NavigationActivityHelper(host, layout, list);
		helper.setMenuAdapter(new MenuDrawerAdapter(host, R.layout.drawer_menu_item, entries));
		helper.initDrawerOnItemClickListener();
		// Every entry whose title matches is clicked; a title that matches nothing starts nothing.
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getTitle().equals(title))
				list.performItemClick(null, i, i);
		}
		// Null when no entry started an activity.
		return shadowOf(host).getNextStartedActivity();
	}

	/** Builds the screen the host started, with the starter's intent. */
	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Fails early if the intent targets a different screen than the one being built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for work on real threads (network). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Delegates to Accounts.waitFor.
		Accounts.waitFor(condition);
	}

	protected static String barTitle(SherlockFragmentActivity a) {
		// The bar's title lives in its custom view, not in the standard action bar title.
		return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
