package com.calteren.wamiAPP;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

public class LinkToLeafActivityManager extends SherlockFragmentActivity {

	private static final String TAG = "LinkToLeafActivityManager";
	private static final String SCHEDA_LINK = "scheda://";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		handleIntent(getIntent());
	}
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		handleIntent(intent);
	}
	private void handleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent");
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String data = intent.getDataString();
			if (isLeafLink(data)) {
				Class<OfflineFinalPageActivity> c = OfflineFinalPageActivity.class;
				int idLeaf = Integer.parseInt(data.replace(SCHEDA_LINK, "").replace("/", ""));
				// A link to a leaf that the guide no longer holds opens nothing.
				ItemChildren leaf = ItemChildren.getItemChildren(this, idLeaf);
				if (leaf != null)
					Utilities.selectAction(this, c, leaf);
				finish();
			}
			Log.d(TAG, intent.getDataString());
		} else {
			// Intents whose action is not VIEW finish the activity at once.
			finish();
		}
	}

	private static boolean isLeafLink(String url) {
		return url.startsWith(SCHEDA_LINK);
	}

}
