/*
 * Shows a dialog of the installed apps that accept plain-text sends and shares content from a
 * caller-supplied ShareContentInterface through the app the user picks. Facebook packages go
 * through ManagerFacebook, which reports back to this class through the ListenerShareFacebook
 * callbacks. Twitter and all other packages receive an explicit ACTION_SEND Intent aimed at the
 * chosen activity.
 */
package com.calteren.wamiAPP.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.ShareIntentListAdapter;
import com.calteren.wamiAPP.helper.ManagerFacebook;
import com.calteren.wamiAPP.listeners.ListenerShareFacebook;
import com.calteren.wamiAPP.log.Log;

import java.util.List;

public class ShareManager implements ListenerShareFacebook {
	
	private static final String TAG = "ShareManager";
	
	private Activity activity;
	
	public ShareManager(Activity activity) {
		this.activity = activity;
	}
	
	
	public  void share (final ShareContentInterface listener) {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The list is taken once, when the dialog opens; the adapter shows these entries and
		// returns them by position in the click handler.
		final List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(sendIntent, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);  
		builder.setTitle(R.string.share);  
		final ShareIntentListAdapter adapter = new ShareIntentListAdapter(activity, R.layout.share_list_item, activities);
		// The listener's getters are called only after a choice, so each one is evaluated for the
		// picked network alone.
		builder.setAdapter(adapter,new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int p) {
				ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(p);

				// Matching is by substring of the package name, so any package containing
				// "facebook" takes the Facebook path and is never started as an activity here.
				if (resolveInfo.activityInfo.packageName.contains("facebook")) {
					shareOnFacebook(resolveInfo.activityInfo, listener.getFacebookTitle(), 
							listener.getLink(),
							listener.getFacebookDescription(),
							listener.getFacebookImageURL());
				} else if (resolveInfo.activityInfo.packageName.contains("twitter")) {
					shareOnTwitter(resolveInfo.activityInfo, listener.getTwitterMsg());
				} else {
					Log.d(TAG, resolveInfo.activityInfo.packageName);
					shareGeneric(resolveInfo.activityInfo, listener.getGenericShareMsg());
				}
			}
		});
		AlertDialog alert = builder.create();  
		alert.show();
	}
	
	
	
	protected void shareOnFacebook(ActivityInfo activityInfo,  String shareContent, String link, 
			String description, String imgUrl) {
		// The caption is the "found" string resource formatted with the app name.
		String caption = activity.getString(R.string.found, activity.getString(R.string.app_name));

		Log.d(TAG, link);
		Log.d(TAG, imgUrl);
		Log.d(TAG, description);
		
		// Passing this as the callback makes ManagerFacebook report the result through
		// onShareFacebookSuccess or onShareFacebookFailure.
		new ManagerFacebook().updateStatus(shareContent, caption, description, link, imgUrl, activity, this); 
	}	

	
	
	protected void shareOnTwitter(ActivityInfo activityInfo, String msg) {
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Naming the exact package and class sends the Intent straight to the chosen app with no
		// system chooser.
		intent.setClassName(activityInfo.packageName, activityInfo.name);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		// FLAG_ACTIVITY_NEW_TASK starts the target app in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		activity.startActivity(intent);
	}
	
	
	
	protected void shareGeneric(ActivityInfo activityInfo, String msg) {
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName(activityInfo.packageName, activityInfo.name);
		// Generic targets get an HTML type with an empty subject, while the list was built from
		// apps matching text/plain.
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		activity.startActivity(intent);
	}
	
	
	
	@Override
	public void onShareFacebookSuccess() {
		// Success is also shown through showErrorToast, with the publish-complete message.
		Utilities.showErrorToast(activity, R.string.facebook_publish_complete);
		Log.d(TAG, "fb success");
		
	}
	
	@Override
	public void onShareFacebookFailure(String error) {
		Utilities.showErrorToast(activity, R.string.facebook_publish_error);
		Log.d(TAG, "fb failure");
	}
	
	
	
	/**
	 * The caller supplies the text for each target: a title, link, description and image URL for
	 * Facebook, one message for Twitter and one for all other apps.
	 */
	public interface ShareContentInterface {
		
		String getGenericShareMsg();
		
		String getTwitterMsg();
		
		String getFacebookTitle();
		
		String getLink();
		
		String getFacebookDescription();
		
		String getFacebookImageURL();
		
	}

	
}
