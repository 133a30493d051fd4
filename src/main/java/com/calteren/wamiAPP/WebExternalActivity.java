/*
 * Shows a web page in a WebExternalFragment, taking the page title and address from the launching
 * intent's extras under EXTRA_TITLE and EXTRA_URL. When the application is not in debug mode,
 * onCreate sets up a Google Analytics tracker, and onStart reports the title both to WamiAnalytics
 * and as a screen view. Leaving through back or through the action bar home button finishes the
 * activity with a custom transition.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.fragments.WebExternalFragment;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import settings.General;

public class WebExternalActivity extends SherlockFragmentActivity
{
	public final static String EXTRA_TITLE = "title";
	public final static String EXTRA_URL = "url";

	private static final String TAG = "WebExternalActivity";

	protected WebView webView;
	protected GoogleAnalytics gAn;
	protected Tracker tracker;
	

	protected String webPage;
	protected String title;
	protected String url;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!((General) getApplication()).isDebugOn())
		{
			gAn = GoogleAnalytics.getInstance(this);
			gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
			try
			{
				// If this throws, tracker stays null, and the screen view send in onStart ends in
				// its own NullPointerException handler.
				tracker = gAn.getTracker(((General) getApplication()).getTrackingID());
			}
			catch (NullPointerException npe)
			{
				Log.e(TAG, "impossible to instantiate tracker from general");
				npe.printStackTrace();
			}
		}

		// The action bar feature must be requested before setContentView, or the window rejects
		// the request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.web_external_link);

		// Requires extras on the intent and a non-null URL, which sanitizeURL trims.
		title = this.getIntent().getExtras().getString(EXTRA_TITLE);
		url = this.getIntent().getExtras().getString(EXTRA_URL);

		Utilities.configureActionBar(this, title);

		((WebExternalFragment) getSupportFragmentManager().findFragmentById(R.id.web_fragment)).loadURL(sanitizeURL(url));
	}

	private String sanitizeURL(String url)
	{
		url = url.trim();
		if (url.startsWith("http://") || url.startsWith("https://"))
			return url;
		url = "http://"+url;
		return url;
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		try
		{

			if (!((General) getApplication()).isDebugOn())
			{
				// An empty title sends nothing, while a null title or tracker ends in the
				// NullPointerException handler below.
				if (title.length() > 0)
				{
					Log.w(TAG, "invio al tracker: " + title);
					WamiAnalytics.WamiTracker wt = WamiAnalytics.getInstance(this, ((General) this.getApplication()).getWamiID());
					wt.send(title, -1);

					// screen name
					tracker.set("&cd", title);
					tracker.send(MapBuilder.createAppView().build());
				}
			}
		}
		catch (NullPointerException npe)
		{
			Log.e(TAG, "debug status not found...");
			npe.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The transition is overridden right after finishing so that it applies to this activity's
		// exit.
		finish();
		overridePendingTransition(R.anim.sx_to_dx, R.anim.enter_exit);
	}
}
