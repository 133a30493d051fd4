/*
 * Fills the event detail layout once, in onCreate, from an Event, an optional Date and an optional
 * color taken from the launching intent. Each optional part (date, price, address, image) is
 * either filled or has its view set to GONE, so the layout closes up around it. Back and the home
 * button both finish the activity with a side-slide transition.
 */
package com.calteren.wamiAPP;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.text.DateFormat;
import java.util.Date;

import settings.General;

/**
 * Shows one event: the "event" extra, its day from the "date" extra and, when given, the category
 * color from the "color" extra on the action bar.
 */
public class EventDetailActivity extends SherlockFragmentActivity {

	private static final String TAG = "EventDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		setContentView(R.layout.event_detail_activity);

		// The "event" extra must be present, because every step below dereferences it.
		Event event = getIntent().getParcelableExtra("event");
		// A missing "date" extra gives null, and the date row is then hidden below.
		Date date = (Date) getIntent().getSerializableExtra("date");

		Utilities.configureActionBar(this, event.getTitle());
		// Color.rgb drops the alpha, so the bar is always opaque.
		int p = getIntent().getIntExtra("color", 0);
		// 0 is the default for a missing extra and leaves the theme's bar untouched, so a color
		// whose value is exactly 0 is treated the same way.
		if (p != 0) {
			ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
			getSupportActionBar().setBackgroundDrawable(c);
		}

		((TextView) findViewById(R.id.eventDetail_title)).setText(event.getTitle());
		((TextView) findViewById(R.id.eventDetail_description)).setText(event.getDescription());

		TextView txt = (TextView) findViewById(R.id.eventDetail_date);
		if (date != null) {
			// FULL gives the locale's longest date form, weekday included.
			txt.setText(DateFormat.getDateInstance(DateFormat.FULL).format(date));
		} else {
			txt.setVisibility(View.GONE);
		}

		// "From 18:00 to 20:00", as in the event list.
		txt = (TextView) findViewById(R.id.eventDetail_time);
		txt.setText(getString(R.string.from_time) + " " + event.getTimeStart() + " "
				+ getString(R.string.to_time) + " " + event.getTimeEnd());

		txt = (TextView) findViewById(R.id.eventDetail_price);
		// Free takes precedence: a free event shows the free label even when it also carries a
		// price band.
		if (event.isFree()) {
			txt.setText(R.string.free);
		} else if (event.hasExtraFields() && event.getExtraFields().hasFasciaPrezzo()) {
			txt.setText(Utilities.formatFasciaPrezzo(this, event.getExtraFields().getFasciaPrezzo()));
		} else {
			txt.setVisibility(View.GONE);
		}

		txt = (TextView) findViewById(R.id.eventDetail_address);
		if (event.hasExtraFields() && event.getExtraFields().hasIndirizzo()) {
			txt.setText(event.getExtraFields().getIndirizzo());
		} else {
			txt.setVisibility(View.GONE);
		}

		// The image path is appended to the root URL; the thumbnail stands in for a missing image.
		ImageView img = (ImageView) findViewById(R.id.eventDetail_image);
		// The full image is preferred over the thumbnail. With neither, the default icon is set
		// and no network request is made.
		if (event.hasImage() || event.hasThumb()) {
			String fileName = event.hasImage() ? event.getImage() : event.getThumb();
			// The default icon shows while the image loads and stays if the download fails.
			Picasso.with(this).load(((General) getApplication()).getRootURL() + fileName)
					.placeholder(R.drawable.default_icon_events_big)
					.error(R.drawable.default_icon_events_big).into(img);
		} else {
			img.setImageResource(R.drawable.default_icon_events_big);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home goes through onBackPressed so that it gets the same finish and transition.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// overridePendingTransition only takes effect right after finish or startActivity, so it
		// must come last.
		overridePendingTransition(R.anim.sx_to_dx, R.anim.enter_exit);
	}
}
