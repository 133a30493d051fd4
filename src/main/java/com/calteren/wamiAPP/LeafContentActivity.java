/*
 * Shows one content page built entirely from intent extras: a title, an optional subtitle, a
 * markdown body rendered into clickable spans, and a row of source icons that open their links.
 * onCreate inflates the layout and hands each view to a setter that reads its own extra from
 * getIntent(). configureActionBar then sets the bar title and, when a color extra is present,
 * tints the bar. Callers must store values under the one-letter key constants: strings for title,
 * subtitle and content, a Parcelable ArrayList of Source for sources, and an int for the color.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.json.category.Source;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.NotificationActivity;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LeafContentActivity extends NotificationActivity {

	private static final String TAG = "LeafContentActivity";
	public static final String TITLE_EXTRA = "a";
	public static final String SUBTITLE_EXTRA = "b";
	public static final String CONTENT_EXTRA = "c";
	public static final String SOURCES_EXTRA = "d";
	public static final String COLOR_EXTRA = "e";


	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every view looked up below must exist in the layout.
		setContentView(R.layout.leaf_content_activity);

		// Each setter dereferences its view with get(); the views are still attached to the
		// content view at this point, so get() returns them throughout onCreate.
		WeakReference<TextView> title = new WeakReference<TextView>((TextView) findViewById(R.id.title));
		WeakReference<TextView> subtitle = new WeakReference<TextView>((TextView)findViewById(R.id.subtitle));
		WeakReference<TextView> description = new WeakReference<TextView>((TextView) findViewById(R.id.content));
		WeakReference<ViewGroup> sourceList = new WeakReference<ViewGroup>((ViewGroup) findViewById(R.id.sources_list));

		setTitle(title);
		setSubTitle(subtitle);
		setDescription(description);
		setSources(sourceList);

		// setTextIsSelectable exists only from API 11, which is why NewApi lint is suppressed on
		// this method; older devices keep the layout's defaults.
		if (Build.VERSION.SDK_INT >= 11) {
			title.get().setTextIsSelectable(true);
			subtitle.get().setTextIsSelectable(true);
			description.get().setTextIsSelectable(false);
		}

		// rimuovo le referenze
		title.clear();
		subtitle.clear();
		description.clear();
		sourceList.clear();

		configureActionBar();
	}

	private void setTitle(WeakReference<TextView> title) {
		title.get().setText(getIntent().getStringExtra(TITLE_EXTRA));
	}

	private void setSubTitle(WeakReference<TextView> subtitle) {
		// A missing subtitle, or one that is blank after trim such as "   ", hides the view
		// entirely instead of leaving an empty line.
		if (getIntent().getStringExtra(SUBTITLE_EXTRA) == null || getIntent().getStringExtra(SUBTITLE_EXTRA).trim().equals("")) {
			subtitle.get().setVisibility(View.GONE);
		}
		else {
			subtitle.get().setText(getIntent().getStringExtra(SUBTITLE_EXTRA));
		}
	}

	private void setDescription(WeakReference<TextView> description) {
		if (getIntent().hasExtra(CONTENT_EXTRA)) {
			String content = getIntent().getStringExtra(CONTENT_EXTRA);
			// An absent or empty body leaves the content view with whatever text the layout gives
			// it.
			if (content != null && content.length() > 0) {

				// rende clickabili le scritte in markdown
				Bypass bypass = new Bypass();
				CharSequence cs = bypass.markdownToSpannable(content);

				description.get().setText(cs);
				description.get().setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}



	private void setSources(WeakReference<ViewGroup> sourceList) {
		if (getIntent().hasExtra(SOURCES_EXTRA) && getIntent().getParcelableArrayListExtra(SOURCES_EXTRA) != null) {
			List<Source> sources = getIntent().getParcelableArrayListExtra(SOURCES_EXTRA);

			Log.e(TAG, "---------------- "+sources.toString());


			// Icons are added only while the container exists and is still empty. Sources without
			// an image src are skipped, so a source with only a link shows nothing.
			if (findViewById(R.id.sources_list) != null && ((ViewGroup) findViewById(R.id.sources_list)).getChildCount() <= 0) {
				for (final Source s : sources) {
					if (s.hasSrc()) {
						ImageView imageView = new ImageView(this);

						Log.e(TAG, "------------------ src: "+s.getSrc());
						Utilities.setPicassoIcon(imageView, s.getSrc(), R.color.final_page_image_loading);


						if (s.hasLink()) {
							imageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Log.d(TAG, "click link: "+s.getLink());
									try {
										Intent i = new Intent(Intent.ACTION_VIEW);
										// getBaseContext() is not an Activity, and starting an
										// activity from such a context requires
										// FLAG_ACTIVITY_NEW_TASK.
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.setData(Uri.parse(s.getLink()));
										getBaseContext().startActivity(i);
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
								}
							});
						}

						((ViewGroup) findViewById(R.id.sources_list)).addView(imageView);
					}
				}
			}
		}
	}

	/**
	 * The NotificationActivity hook is left empty, so this page supplies no notification
	 * parameters.
	 */
	@Override
	protected void registerNotificationParams() {
	}

	protected void configureActionBar() {
		Utilities.configureActionBar(this, getIntent().getStringExtra(TITLE_EXTRA));
		if (getIntent().hasExtra(COLOR_EXTRA)) {
			// Only red, green and blue are kept, and Color.rgb forces full opacity, so a
			// translucent 0x80FF0000 becomes opaque red 0xFFFF0000.
			int p = getIntent().getIntExtra(COLOR_EXTRA, 0);
			int r = Color.red(p);
			int g = Color.green(p);
			int b = Color.blue(p);
			ColorDrawable c = new ColorDrawable(Color.rgb(r, g, b));
			getSupportActionBar().setBackgroundDrawable(c);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button behaves like back; the event still goes to super, whose
		// return value is passed on.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
