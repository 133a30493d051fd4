package com.calteren.wamiAPP.helper;

import android.app.Activity;

import com.facebook.Session;
import com.calteren.wamiAPP.listeners.ListenerShareFacebook;
import com.calteren.wamiAPP.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Publishes a story on the feed of the Facebook user signed in to the active session, through the
 * Graph API. The outcome goes back to the listener on the UI thread.
 */
public class ManagerFacebook {

	private static final String TAG = "ManagerFacebook";

	private static final String FEED_URL = "https://graph.facebook.com/me/feed";

	/**
	 * Without a session signed in to Facebook nothing is published and the listener gets a failure.
	 */
	public void updateStatus(String name, String caption, String description, String link,
			String imgUrl, final Activity activity, final ListenerShareFacebook listener) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			listener.onShareFacebookFailure("not signed in to Facebook");
			return;
		}

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", session.getAccessToken()));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("caption", caption));
		params.add(new BasicNameValuePair("description", description));
		params.add(new BasicNameValuePair("link", link));
		params.add(new BasicNameValuePair("picture", imgUrl));

		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					HttpPost post = new HttpPost(FEED_URL);
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(post);
					if (response.getEntity() != null)
						response.getEntity().consumeContent();
					if (response.getStatusLine().getStatusCode() != 200)
						error = response.getStatusLine().toString();
				} catch (IOException e) {
					error = String.valueOf(e.getMessage());
				}
				Log.d(TAG, "published, error: " + error);
				final String result = error;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null)
							listener.onShareFacebookSuccess();
						else
							listener.onShareFacebookFailure(result);
					}
				});
			}
		}).start();
	}
}
