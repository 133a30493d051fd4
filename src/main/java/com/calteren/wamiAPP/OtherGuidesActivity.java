/*
 * Lists the other available guides by reading guides.json from the app's private files directory
 * on a background task and handing the result to whichever guides fragment the screen layout
 * shows. The activity looks up the listener fragment and starts a fresh read on every start, then
 * drops the listener and cancels a running read on stop. A separate static task fills a header and
 * footer view from cms_info.json, and a static helper opens a guide's web page.
 */
package com.calteren.wamiAPP;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calteren.wamiAPP.json.CMSInfo;
import com.calteren.wamiAPP.json.WamiGuide;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class OtherGuidesActivity extends SherlockFragmentActivity {
	
	private static final String TAG = "OtherGuidesActivity";
	
	public interface OtherGuidesInterface {
		
		void setGuides(ArrayList<WamiGuide> guides);
		void showError();
		
	}

	protected OtherGuidesInterface listener;
	protected ReadWamiGuidesJSON asyncTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_guides_activity);
		//ActionBar
		if (getIntent().hasExtra("itemChildren")) {
			// When an item is passed in, the action bar shows its title and, if its color is
			// non-zero, its color.
			ItemChildren ic = getIntent().getParcelableExtra("itemChildren");
			Utilities.configureActionBar(this, ic.getTitle(), Color.BLACK);
			if(ic.getColor()!=0) {
				final int p = ic.getColor();
				// Rebuilding the color from its red, green and blue parts drops the alpha, so the
				// bar is always opaque. For example, 0x80FF0000 becomes 0xFFFF0000.
				final ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
				getSupportActionBar().setBackgroundDrawable(c);
			}
		} else {
			Utilities.configureActionBar(this, getString(R.string.app_name), Color.BLACK);	
		}
	}
	
	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
		
		// The grid fragment is used on extra-large screens and on large screens in landscape;
		// every other case uses the list fragment. Whichever fragment is used must implement
		// OtherGuidesInterface, or the cast fails.
		if (ScreenUtils.isXLargeScreenSize(getBaseContext()) || (ScreenUtils.isLargeScreenSize(getBaseContext()) && ScreenUtils.isInLandscapeOrientation(getBaseContext()))) {
			listener = (OtherGuidesInterface) getSupportFragmentManager().findFragmentById(R.id.other_guides_grid_fragment);
		} else {
			listener = (OtherGuidesInterface) getSupportFragmentManager().findFragmentById(R.id.other_guides_fragment);
		}
		
		// A new read starts on every onStart, so returning to the activity reloads the file.
		asyncTask = new ReadWamiGuidesJSON();
		asyncTask.execute();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
        	// Goes up to the parent activity declared for this one; the superclass handler still
        	// runs afterwards.
        	NavUtils.navigateUpFromSameTask(this);
            break;
        default:
            break;
	    }
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		// The listener is cleared before a running read is cancelled. A cancelled AsyncTask calls
		// onCancelled instead of onPostExecute, so the null listener is not used in that case.
		listener = null;
		super.onStop();
		if(asyncTask!=null &&  asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			asyncTask.cancel(true);
		}
	}

	protected class ReadWamiGuidesJSON extends AsyncTask<Void, String, Void> {
		
		private ArrayList<WamiGuide> guides;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "doInBackground");
			// Guides stay null on any caught failure (missing file, I/O error or malformed JSON),
			// which makes onPostExecute show the error state.
			guides = null;
			try {
				File guidesDir = new File(OtherGuidesActivity.this.getFilesDir(), "other_guides");
				if(!guidesDir.exists()) {
					// Creating the directory does not create the file, so a first run without a
					// downloaded file ends in FileNotFoundException.
					guidesDir.mkdirs();
				}
				File jsonFile = new File(guidesDir, "guides.json");
				InputStream is_json = new FileInputStream(jsonFile);
				InputStreamReader reader = new InputStreamReader(is_json);
				
			    Type listType = new TypeToken<ArrayList<WamiGuide>>() {}.getType();
			    Gson gson = new Gson();
				
			    try {
			    	guides = gson.fromJson(reader, listType);
			    } finally {
			    
			    	reader.close();
			    	is_json.close();
			    }
			    
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JsonParseException jpe) {
				jpe.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "onPostExecute");
			if(guides != null) {
					listener.setGuides(guides);						
			} else {
				Log.d(TAG, "guides == NULL");
				// Any read or parse failure is reported through showError rather than passing an
				// empty list.
				listener.showError();
			}
		}
	}
	
	public static void startUrlWebActivity(Context context ,WamiGuide guide) {
		// The guide's name and URL are passed as the "title" and "url" extras of
		// WebExternalActivity.
		Intent intent = new Intent(context, WebExternalActivity.class);
		intent.putExtra("title", guide.name);
		intent.putExtra("url", guide.url);
		context.startActivity(intent);
	}
	
	/**
	 * Expects exactly three params in order: a Context, the header view and the footer view.
	 */
	public static class AsyncTaskCMSInfoJSON extends AsyncTask<Object, String, Void> {

		protected Context context;
		private View header;
		private View footer;
		
		private CMSInfo cmsInfo = null;
		
		@Override
		protected Void doInBackground(Object... params) {
			
			context = (Context) params[0];
			header = (View) params[1];
			footer = (View) params[2];
			
			// If any of the three is null, nothing is read, cmsInfo stays null and onPostExecute
			// only logs an error.
			if(header != null && footer != null && context != null) {
				try {
					File infoDir = new File(context.getFilesDir(), "info");
					if(!infoDir.exists()) {
						infoDir.mkdirs();
					}
					File jsonFile = new File(infoDir, "cms_info.json");
					InputStream is_json = new FileInputStream(jsonFile);
					InputStreamReader reader = new InputStreamReader(is_json);
					
				    Type type = new TypeToken<CMSInfo>() {}.getType();
				    Gson gson = new Gson();
					
				    try {
				    	cmsInfo = gson.fromJson(reader, type);
				    } finally {
				    
				    	reader.close();
				    	is_json.close();
				    }
				    
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} catch (JsonParseException jpe) {
					jpe.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The views are touched only here, on the UI thread, after the background read has
			// finished.
			if(cmsInfo != null) {
				Log.d(TAG, "CMSINFO: " + cmsInfo.toString());
				TextView txt = (TextView) header.findViewById(R.id.other_guides_header_title);
				txt.setText(cmsInfo.getWamiTitle());
				txt = (TextView) header.findViewById(R.id.other_guides_header_subtitle);
				txt.setText(cmsInfo.getWamiPayoff());
				
				//footer
				txt = (TextView) footer.findViewById(R.id.txtTitleContactCreateGuide);
				txt.setText(cmsInfo.getWamiFooterPayoff());
				
				txt = (TextView) footer.findViewById(R.id.txtSubtitleContactCreateGuide);
				txt.setText(cmsInfo.getWamiFooterDescription());
				
				// Clicking the footer gives haptic feedback and opens WebExternalActivity with a
				// fixed title and URL, whatever the CMS data says.
				footer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utilities.performHapticFeedBack(context, v);
						Intent intent = new Intent(context, WebExternalActivity.class);
						intent.putExtra("title", "GuideApp");
						intent.putExtra("url", "www.guideapp.example");
						context.startActivity(intent);
					}
				});
			} else {
				Log.e(TAG, "CMSInfo NULL");
			}
		}
		
	}
}
