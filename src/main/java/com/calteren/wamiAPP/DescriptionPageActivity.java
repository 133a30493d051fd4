/*
 * Shows one item passed in the intent extra "itemChildren": its title, subtitle, Markdown content
 * rendered with Bypass, a header image and, on landscape tablets, a reduced background image built
 * off the main thread. onCreate reads the item, fills the title, subtitle and content fields from
 * it or from a saved Bundle, sets up Google Analytics when debug is off, inflates the layout and
 * colours the action bar. onStart pushes those fields into the views and reports a screen view to
 * both trackers. The share menu item hands the activity to ShareManager, which calls back the
 * ShareContentInterface getters to build each channel's message from the item.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.ShareManager;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import java.lang.ref.WeakReference;

import settings.General;

/**
 * The Activity used to display the description.
 *
 */
public class DescriptionPageActivity extends SherlockActivity implements ShareManager.ShareContentInterface {

    private static final String TAG = "DescriptionPageActivity";

    /**
     * Short keys under which onSaveInstanceState stores the fields and retrieveState reads them
     * back, so both sides must use the same constant.
     */
    private static final String CONTENT = "c";
    private static final String TITLE = "t";
    private static final String SUBTITLE = "s";
    private static final String COLOR = "#";

    /**
     * Set from the intent in onCreate and read by the image setup and by every share getter, so it
     * must be non-null from then on.
     */
    private ItemChildren itemChildren;

    /**
     * Displayed text, taken from the item on a fresh start or from the saved Bundle after
     * recreation.
     */
    private String title;
    private String subtitle;
    private String content;
    /**
     * Saved and restored alongside the text fields under the COLOR key.
     */
    private int color;

    /**
     * Created only when the application reports debug off; otherwise both stay null.
     */
    protected GoogleAnalytics gAn;
    protected Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //=== Retrieving The ItemChildren ===//
        if(!getIntent().hasExtra("itemChildren")){
        	// Without the extra the activity fails at once, before any layout is inflated.
        	throw new NullPointerException(getClass().getName()+": è necessario passare un ItemChildren per poter utilizzare questa activity.");
        }
        else {
        	this.itemChildren = getIntent().getParcelableExtra("itemChildren");
        }
        
        // A saved Bundle takes precedence, so after recreation the texts come from it rather than
        // from the item.
        if(savedInstanceState!=null) {
        	retrieveState(savedInstanceState);
        } else {
            this.title = this.itemChildren.getTitle();
            this.subtitle =  this.itemChildren.getSubtitle();
            this.content = this.itemChildren.getDescription();
        }
        
        // === GOOGLE ANALYTICS ===//
        if(!((General)getApplication()).isDebugOn()) {
	        this.gAn = GoogleAnalytics.getInstance(this);
	        this.gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
	
	    	try {
				// A NullPointerException here is logged and leaves tracker null.
				this.tracker = this.gAn.getTracker(((General)getApplication()).getTrackingID());
			} catch (NullPointerException e) {
				Log.e(TAG, "impossible to instantiate tracker from general");
				e.printStackTrace();
			}
        }

        // The layout must exist before configureActionBar and before the findViewById lookups in
        // onStart.
        setContentView(R.layout.description_page_activity);
        
        configureActionBar();
	}

	@Override
    protected void onStart() {
        // onStart runs on every return to the foreground, so the views are refilled and a screen
        // view is reported each time.
        super.onStart();
        setupTitle();
        setupSubtitle();
        setupContent();
        setupHeaderImage();
        if(ScreenUtils.isTablet(this) && ScreenUtils.isInLandscapeOrientation(this)) setupBackgroundImage();


        try {
            if(!((General)getApplication()).isDebugOn()) {
                // An empty title sends nothing; a NullPointerException anywhere in this block, for
                // example from a null title or a null tracker, is caught below and only logged.
                if(this.title.length()>0) {
                    Log.w(TAG, "invio al tracker: "+this.title);
                    WamiAnalytics.WamiTracker wamiTracker = WamiAnalytics.getInstance(this,((General)getApplication()).getWamiID());
        	        wamiTracker.send(this.title,this.itemChildren.getId(),this.itemChildren.getRootName());
        	        // Setting "&cd" gives the tracker a screen name before the app-view hit is
        	        // built, so the hit carries the title.
        	        this.tracker.set("&cd", this.title);
        	        this.tracker.send(MapBuilder.createAppView().build());
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "debug status not found...");
            e.printStackTrace();
        }
    }
	
	/**
	 * Changes Action Bar Color/Style
	 */
	protected void configureActionBar() {
    	Utilities.configureActionBar(this, null);
    	
        // A colour of 0 keeps the default bar; otherwise the colour is rebuilt from its red, green
        // and blue parts, so alpha is dropped and the bar is opaque, e.g. 0x80FF0000 becomes
        // rgb(255,0,0) = 0xFFFF0000.
        if(this.itemChildren.getColor()!=0){
        	int p= this.itemChildren.getColor();
        	ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
        	this.getSupportActionBar().setBackgroundDrawable(c);
        	
            this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        	this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share item to the action bar.
        menu.add(1,SHARE_ID, 0, getString(R.string.share)).setIcon(R.drawable.condividi_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        return super.onCreateOptionsMenu(menu);
    }
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setupTitle() {
    	// Each setup method checks that its view exists, so a layout without that view is simply
    	// skipped.
    	if(findViewById(R.id.description_title)!=null) {
	    	WeakReference <TextView> titleReference = new WeakReference<TextView>((TextView)findViewById(R.id.description_title));
	        // Whether the title is shown depends on the item's title, but the text shown is the
	        // title field, which may have been restored.
	        if(this.itemChildren.getTitle()!=null){
	        	Log.e(getClass().getName(),this.title);
	        	titleReference.get().setText(this.title);
                titleReference.get().invalidate();
                // setTextIsSelectable needs API 11 (HONEYCOMB), hence the guard; title and
                // subtitle become selectable, the content does not.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)  titleReference.get().setTextIsSelectable(true);
	        } else {
	        	titleReference.get().setVisibility(View.GONE);
	        }
	        titleReference.clear();
    	}
    }
    
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setupSubtitle() {
    	if(findViewById(R.id.description_subtitle)!=null) {
	    	WeakReference <TextView> subtitleReference = new WeakReference<TextView>((TextView)findViewById(R.id.description_subtitle));
	        // A null subtitle hides the view instead of showing empty text.
	        if(this.subtitle !=null){
	        	subtitleReference.get().setText(this.subtitle);
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)  subtitleReference.get().setTextIsSelectable(true);
	        } else {
	        	subtitleReference.get().setVisibility(View.GONE);
	        }
	        subtitleReference.clear();
    	}
    }
    
    
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setupContent() {
    	if(findViewById(R.id.description_content)!=null) {
	    	WeakReference <TextView> contentReference = new WeakReference<TextView>((TextView)findViewById(R.id.description_content));
	        if(this.content!=null){
	            // The content is Markdown; Bypass turns it into a Spannable so formatting such as
	            // bold and links survives in the TextView.
	            final Bypass bypass = new Bypass();
                contentReference.get().setText(bypass.markdownToSpannable(this.content));
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)  contentReference.get().setTextIsSelectable(false);
	        }else {
	        	contentReference.get().setVisibility(View.GONE);
	        }
	        
	        contentReference.clear();
    	}
    }

    private void setupHeaderImage() {
        if(findViewById(R.id.headerImage)!=null) {
            // Without an image the header is hidden; with one, Picasso loads it into the view with
            // the loading colour shown first.
            if(!itemChildren.hasImage()) {
                findViewById(R.id.headerImage).setVisibility(View.GONE);
            } else {
                Utilities.setPicassoImage((ImageView)findViewById(R.id.headerImage), itemChildren.getImage(), R.color.final_page_image_loading);
            }
        }
    }

    private void setupBackgroundImage() {
        if(findViewById(R.id.backgroundImage)!=null) {
            if(!itemChildren.hasImage()) {
                findViewById(R.id.backgroundImage).setVisibility(View.GONE);
            } else {
                // Fetching and shrinking the bitmap runs off the main thread, and onPostExecute
                // returns to the UI thread to set it on the view.
                AsyncTask <Void,Void,Bitmap> backgroundTask = new AsyncTask<Void, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        Bitmap image;
                        // From API 17 the fetched image is blurred with radius 25; on older
                        // versions it is reduced to a 10×10 copy instead.
                        if(android.os.Build.VERSION.SDK_INT >= 17) {
                            image = Utilities.retrieveImage(getBaseContext(),itemChildren.getImage());
                            float radius = 25;
                            Utilities.blurBitmap(getBaseContext(),image,radius);
                        } else {
                            image = Utilities.retrieveImage(getBaseContext(),itemChildren.getImage());
                            image = Bitmap.createScaledBitmap(image,10,10,true);
                        }
                        return image;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // A null result leaves the background view unchanged.
                        if(result!=null){
                            ((ImageView)findViewById(R.id.backgroundImage)).setImageBitmap(result);

                        }
                    }
                };

                backgroundTask.execute();
            }
        }


    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the displayed texts and colour so retrieveState can restore them in onCreate or
		// onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		outState.putString(TITLE, this.title);
		outState.putString(SUBTITLE, this.subtitle);
		outState.putString(CONTENT, this.content);
        outState.putInt(COLOR,this.color);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null)retrieveState(savedInstanceState);
	}
	
	private void retrieveState(Bundle savedInstanceState) {
		this.title = savedInstanceState.getString(TITLE);
		this.subtitle = savedInstanceState.getString(SUBTITLE);
		this.content = savedInstanceState.getString(CONTENT);
        this.color = savedInstanceState.getInt(COLOR);
	}
	
	//Dynamic Listener for ALL OPTIONS
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts like the back button and SHARE_ID starts sharing; either way the superclass
		// result is returned.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
            case SHARE_ID:
                new ShareManager(this).share(this);
                break;
		}
		
		
		return super.onOptionsItemSelected(item);
	}

    /*
    *
    * CHIAMATE PER CONDIVISIONE
    *
     */

    //chiamata per facebook
    @Override
    public String getFacebookTitle() {
        // The share getters read from the item itself, not from the restored text fields.
        return this.itemChildren.getTitle();
    }

    // chiamata per link da condividere
    @Override
    public String getLink() {
        // Builds base HTML URL + language path + "/html5/" + item id, so an item with id 42 yields
        // <base><lang>/html5/42.
        return ((General) getApplicationContext()).getHTMLUrl() + Utilities.getLanguageURLPath() + "/html5/" + this.itemChildren.getId();
    }

    // chiamata per url immagine
    @Override
    public String getFacebookImageURL() {
        return ((General) getApplicationContext()).getGalleryImageURL() + this.itemChildren.getImage();
    }

    // chiamata per descrizione su facebook
    @Override
    public String getFacebookDescription() {
        final Bypass bypass = new Bypass();
        // The Markdown is rendered and then turned into a plain string, which drops the
        // formatting.
        return bypass.markdownToSpannable(this.itemChildren.getDescription()).toString();
    }

    // chiamata per messaggio per twitter
    @Override
    public String getTwitterMsg() {
        // The website plus a newline is added only when extra fields exist and include one;
        // otherwise an empty builder is appended.
        StringBuilder sito = new StringBuilder();
        if (this.itemChildren.hasExtraFields() && this.itemChildren.getExtraFields().hasSitoWeb())
            sito.append(this.itemChildren.getExtraFields().getSitoWeb()).append("\n");


        StringBuilder msg = new StringBuilder();
        // Produces title, space, optional website line, space, the "found" text, two spaces and a
        // hashtag of the app name.
        msg.append(this.itemChildren.getTitle()).append(" ")
                .append(sito).append(" ")
                .append(getString(R.string.found, getString(R.string.app_name)))
                .append(" ").append(" #").append(getString(R.string.app_name));

        return msg.toString();
    }

    // chiamata per messaggio generico
    @Override
    public String getGenericShareMsg() {

        // After the title line, the message has either a blank line and the "found" text, or each
        // present website, phone and address on its own line followed by a blank line and the
        // "found" text.
        StringBuilder message = new StringBuilder(this.itemChildren.getTitle()).append("\n");

        if (!this.itemChildren.hasExtraFields())
            message.append("\n").append(getString(R.string.found, getString(R.string.app_name)));
        else {
            if(this.itemChildren.getExtraFields().hasSitoWeb())
                message.append(this.itemChildren.getExtraFields().getSitoWeb()).
                        append("\n");
            if(this.itemChildren.getExtraFields().hasTelefono())
                message.append(getString(R.string.phone)).append(": ").
                        append(this.itemChildren.getExtraFields().getTelefono()).
                        append("\n");
            if(this.itemChildren.getExtraFields().hasIndirizzo())
                message.append(getString(R.string.address)).append(": ").append(this.itemChildren.getExtraFields().getIndirizzo()).append("\n");

            message.append("\n").append(getString(R.string.found, getString(R.string.app_name)));
        }

        return message.toString();
    }

    /**
     * Item id of the share action, added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int SHARE_ID = 1;
}
