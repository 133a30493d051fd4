/*
 * Both fragments sit in one layout, and onCreate hides the one not needed, chosen by comparing the
 * item's subtitle with SETTINGS_TAG. Without the extra, the title is the app name and the
 * notifications fragment stays visible. The notifications list is only loaded in onPostCreate, and
 * only when it is the visible fragment.
 */
package com.calteren.wamiAPP;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.fragments.NotificationsFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

/**
 * Drawer entries [notification] and [settings] both open this activity with their item in the
 * "itemChildren" extra: the settings item shows SettingsFragment, any other the push groups of
 * NotificationsFragment. Activity results reach the fragment that asked for them through
 * FragmentActivity.onActivityResult.
 */
public class NotificationsActivity extends SherlockFragmentActivity {

	private static final String TAG = "NotificationsActivity";

	/**
	 * This is an exact, case-sensitive match: a subtitle of "[Settings]" or " [settings]" selects
	 * the notifications view.
	 */
	private static final String SETTINGS_TAG = "[settings]";

	/**
	 * Decides the visible fragment in onCreate, and whether onPostCreate loads the list.
	 */
	private boolean isSettings = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		setContentView(R.layout.notifications_activity);

		ItemChildren ic = getIntent().getParcelableExtra("itemChildren");
		if (ic != null) {
			isSettings = SETTINGS_TAG.equals(ic.getSubtitle());
			Utilities.configureActionBar(this, ic.getTitle());
			// Color.rgb drops the alpha, so the bar is always opaque.
			if (ic.getColor() != 0) {
				int p = ic.getColor();
				ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
				getSupportActionBar().setBackgroundDrawable(c);
			}
		} else {
			Utilities.configureActionBar(this, getString(R.string.app_name));
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		if (isSettings) {
			// The hide runs on every creation, restored or not, so the choice always follows the
			// current extra.
			tx.hide(fm.findFragmentById(R.id.notifications_fragment));
		} else {
			tx.hide(fm.findFragmentById(R.id.settings_fragment));
		}
		tx.commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs once per creation, after the fragment's view exists: load adds a header to the list
		// on every call.
		if (!isSettings) {
			((NotificationsFragment) getSupportFragmentManager().findFragmentById(R.id.notifications_fragment)).load();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home finishes without the slide transition that the other pages use.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
