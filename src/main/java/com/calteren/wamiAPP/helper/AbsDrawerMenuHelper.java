package com.calteren.wamiAPP.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.OnDrawerLayoutSwipeListener;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;

/**
 * abstract class to manage the drawer layout to decouple this logic from single menu drawer classes
 *
 */
@SuppressLint("NewApi")
public abstract class AbsDrawerMenuHelper {

	/**
	 * Used as the log tag by selectAction; subclasses declare their own TAG.
	 */
	protected static final String TAG = "AbsDrawerMenuHelper";
	private Context context;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ListView drawerList;
	private View contentFrame;
	private float lastTranslate = 0.0f;
	protected OnDrawerLayoutSwipeListener swipeListener;

	/**
	 * The context must be an Activity: setActionBarDrawerToggle casts it to find the content frame
	 * and to build the toggle.
	 */
	public AbsDrawerMenuHelper(Context context,
			DrawerLayout drawerLayout, ListView drawerList) {
		this.context = context;
		this.drawerLayout = drawerLayout;
		this.drawerList = drawerList;
	}

	/**
	 * method to add the drawer toggle to animate the left drawer with the
	 * sliding transform
	 */
	public void setActionBarDrawerToggle() {
		// A transparent scrim keeps the content beside the open drawer from being dimmed.
		drawerLayout.setScrimColor(Color.TRANSPARENT);
		// The frame must be looked up before the toggle is installed, because onDrawerSlide moves
		// it on every slide event. R.id.content_frame must be in the activity layout.
		contentFrame = ((Activity) context).findViewById(R.id.content_frame);
		drawerToggle = new ActionBarDrawerToggle((Activity) context,
				drawerLayout, R.drawable.drawer_icon, R.string.other_info,
				R.string.other_info) {

			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
			}

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				// The listener is optional and is notified before the toggle's own handling.
				if (swipeListener != null)
					swipeListener.onCloseSwipe();
				super.onDrawerClosed(view);
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {
				if (swipeListener != null)
					swipeListener.onOpenSwipe();
				super.onDrawerOpened(drawerView);
			}

			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The content moves in step with the drawer. For example, a 300px list at offset
				// 0.5 moves it 150px.
				float moveFactor = (drawerList.getWidth() * slideOffset);
				// From API 11 the view is moved directly. Before that, a zero-length animation
				// with fill-after holds it at the new offset.
				if (Build.VERSION.SDK_INT >= 11)
					contentFrame.setTranslationX(moveFactor);
				else {
					TranslateAnimation anim = new TranslateAnimation(
							lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					contentFrame.startAnimation(anim);
					// The next animation starts where this one ended, so each slide step continues
					// from the previous position.
					lastTranslate = moveFactor;
				}
			}
		};
		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(drawerToggle);
	}

	public void setOnDrawerLayoutSwipe(OnDrawerLayoutSwipeListener listener) {
		this.swipeListener = listener;
	}

	public void animateDrawer() {
		// Opens or closes the drawer depending on its current state.
		if (drawerLayout.isDrawerOpen(drawerList))
			drawerLayout.closeDrawer(drawerList);
		else
			drawerLayout.openDrawer(drawerList);
	}

	public void setMenuAdapter(ListAdapter menuDrawerAdapter) {
		drawerList.setAdapter(menuDrawerAdapter);
	}

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	public void setDrawerLayout(DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return drawerToggle;
	}

	public void setDrawerToggle(ActionBarDrawerToggle drawerToggle) {
		this.drawerToggle = drawerToggle;
	}

	public ListView getDrawerList() {
		return drawerList;
	}

	public void setDrawerList(ListView drawerList) {
		this.drawerList = drawerList;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * abstract method for selecting the listview item for the drawer menu
	 */
	public abstract void initDrawerOnItemClickListener();

	/**
	 * get the action from the item to decide what to do
	 * 
	 * @param itemChildren
	 */
	protected void selectAction(ItemChildren itemChildren) {
		// The subtitle must not be null. Tags match exactly, brackets included, and any other
		// value opens the web activity.
		Log.d(TAG, itemChildren.toString());
		String subtitle = itemChildren.getSubtitle();
		if (subtitle.equals("[amerigo]")) {
			startHomeActivity(itemChildren);
		} else if (subtitle.equals("[events]")) {
			startEventsActivity(itemChildren);
		} else if (subtitle.equals("[news]")) {
			startNewsActivity(itemChildren);
		} else if (subtitle.equals("[update-app]")) {
			// The update screen is started without waiting for a result and with flush set.
			startUpdateActivity(false, true);
		} else if (subtitle.equals("[facebook]")) {
			startFacebookActivity();
		} else if (subtitle.equals("[notification]")) {
			startNotificationActivity(itemChildren);
		} else if (subtitle.equals("[update-app]")) {
			startUpdateActivity(false, true);
		} else if (subtitle.equals("[guide-info]")) {
			startGuideInfoActivity(itemChildren);
		} else if (subtitle.equals("[contacts]")) {
			startContactsActivity(itemChildren);
		} else if (subtitle.equals("[other-guides]")) {
			startOtherGuidesActivity(itemChildren);
		} else if (subtitle.equals("[settings]")) {
			startSettingsActivity(itemChildren);
		} else if (subtitle.equals("[weather]")) {
			startWeatherActivity(itemChildren);
		} else if (subtitle.equals("[browser]")) {
			startWebExternalActivity(itemChildren);
		} else {
			startWebActivity(itemChildren);
		}
	}

	/**
	 * get the Weather activity
	 * 
	 * @param ic
	 */
	protected abstract void startWeatherActivity(ItemChildren ic);

	/**
	 * get the notification activity
	 * 
	 * @param itemChildren
	 */
	protected abstract void startNotificationActivity(ItemChildren itemChildren);

	/**
	 * get the WebActivity
	 * 
	 * @param itemChildren
	 */
	protected abstract void startWebActivity(ItemChildren itemChildren);

	/**
	 * get the WebExternalActivity
	 * 
	 * @param itemChildren
	 */
	protected abstract void startWebExternalActivity(ItemChildren itemChildren);

	/**
	 * get the settings activity
	 * 
	 * @param itemChildren
	 */
	protected abstract void startSettingsActivity(ItemChildren itemChildren);

	/**
	 * get the Other Guides Activity
	 * 
	 * @param ic
	 */
	protected abstract void startOtherGuidesActivity(ItemChildren ic);

	/**
	 * get the Contacts Activity
	 * 
	 * @param ic
	 */
	protected abstract void startContactsActivity(ItemChildren ic);

	/**
	 * get the HomeActivity
	 * 
	 * @param itemChildren
	 */
	protected abstract void startHomeActivity(ItemChildren itemChildren);

	/**
	 * get the EventsActivity
	 * 
	 * @param itemChildren
	 */
	protected abstract void startEventsActivity(ItemChildren itemChildren);

	/**
	 * get the NewsActivity
	 * 
	 * @param itemChildren
	 */
	protected abstract void startNewsActivity(ItemChildren itemChildren);

	/**
	 * get the update activity
	 * 
	 * @param forResult
	 * @param flush
	 */
	protected abstract void startUpdateActivity(boolean forResult, boolean flush);

	/**
	 * get the FacebookActivity
	 */
	protected abstract void startFacebookActivity();

	/**
	 * get the GuideInfoActivity
	 * 
	 * @param ic
	 */
	protected abstract void startGuideInfoActivity(ItemChildren ic);
	
}
