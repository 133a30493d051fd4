/*
 * Shows events by date with two fragments from the layout: DateEventFragment lists dates and
 * EventListFragment lists the chosen date's events. The activity listens to both: a selected date
 * goes to the list fragment, a clicked event opens EventDetailActivity with the event, the
 * selected date and an optional colour, and an error hides both fragments under an inflated error
 * header. An optional "itemChildren" extra supplies the action bar title and colour, and dates are
 * requested in onStart only when none are loaded yet.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.fragments.DateEventFragment;
import com.calteren.wamiAPP.fragments.EventListFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

public class EventActivity extends SherlockFragmentActivity implements
		DateEventFragment.DateEventsListListener,
        EventListFragment.EventListInterface {



	protected static final String TAG = "EventActivity";
	
	protected DateEventFragment dateFragment;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate");
		
		setContentView(R.layout.eventi_ui);

        if (getIntent().hasExtra("itemChildren")) {
            // The extra is optional here; without it the action bar keeps its default title and
            // colour.
            ItemChildren ic = getIntent().getParcelableExtra("itemChildren");
            Utilities.configureActionBar(this, ic.getTitle());
            //Azione per cambiare il colore!!
            if(ic.getColor()!=0){
                int p = ic.getColor();
                // Red, green and blue are copied into a new colour, so alpha is dropped and the
                // bar is opaque.
                ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
                this.getSupportActionBar().setBackgroundDrawable(c);
            }
        }
		
		// The fragment is declared in the layout, so it is found only after setContentView;
		// onStart, onClickEvent and onError all need it non-null.
		dateFragment = (DateEventFragment) getSupportFragmentManager().findFragmentById(R.id.date_list_event_fragment);
	}

	@Override
    protected void onStart() {
        super.onStart();
		
		/* 
		 * se accedendo all'activity i giorni non sono 
		 * stati caricati, viene effettuata la richiesta
		 * di tali informazioni
		 */
		if(!dateFragment.hasDates()) {
			dateFragment.loadDates();
		}

    }
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();

    }

	@Override
    protected void onStop() {
		Log.d(TAG, "onStop");
        super.onStop();		
    }
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set right after finish so it applies to this activity's exit.
        finish();
        overridePendingTransition(R.anim.sx_to_dx, R.anim.enter_exit);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			NavUtils.navigateUpFromSameTask(this);
			break;
		}
		
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSelectedDate(int day, int month, int year) {
		Log.d(TAG, "onSelectedDate: " + day + "-" + month + "-" + year);
		
		// The list fragment is looked up on each selection instead of being cached.
		EventListFragment eventListFragment = (EventListFragment) getSupportFragmentManager().findFragmentById(R.id.event_list_fragment);
		
		eventListFragment.loadEventsOfDate(day, month, year);
	}

	@Override
	public void onClickEvent(Event event) {
		Log.i(TAG, "onClickEvent");
		
		Intent intent = new Intent(this, EventDetailActivity.class);
		intent.putExtra("event", event);

        if(getIntent().hasExtra("itemChildren")) {
            ItemChildren ic = getIntent().getParcelableExtra("itemChildren");
            // The colour is forwarded only when the activity itself received an item.
            intent.putExtra("color",ic.getColor());
        }
		
		// The detail screen also gets the date currently selected in the date fragment.
		intent.putExtra("date", dateFragment.getSelectedDate());
		
		startActivity(intent);
		
		// Applies these animations to the start of the detail activity just requested.
		overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onError() {
		Log.d(TAG, "onError");
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent, so its layout parameters are supplied explicitly when added.
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.error_header_view, null);
		
		// The cast below requires the layout root to be a LinearLayout; margins are in pixels.
		View mainLayout = findViewById(R.id.event_activity_layout);
		
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayoutParams.setMargins(5, 10, 5, 5);

		((LinearLayout)mainLayout).addView(ll, linearLayoutParams);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Both fragments are hidden in one transaction, leaving the error header as the visible
		// content once the commit runs.
		transaction.hide(dateFragment);
		transaction.hide(fm.findFragmentById(R.id.event_list_fragment));
		transaction.commit();
	}
}
