package com.calteren.wamiAPP.login;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.LoginListener;
import com.calteren.wamiAPP.interfaces.LoginManager;
import com.calteren.wamiAPP.interfaces.WamiSessionListener;
import com.calteren.wamiAPP.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import settings.General;

/**
 * A Wami account, built for one request: User.build(url).setEmail(..).setPassword(..).login(..).
 * The same login posts to the register or the login URL. Requests run on their own thread through
 * {@link WamiSession}, so the session cookie is kept; the listeners are called on the UI thread.
 */
public class User {

	private static final String TAG = "User";

	private String url;
	private String email;
	private String password;
	private String name;
	private String device_id;

	/**
	 * The answer of the account server, {"oid":"..."} on success or {"error":"..."}.
	 */
	private static class Answer implements LoginListener.LoginResponse {
		private String oid;
		private String error;

		@Override
		public String getOID() {
			return oid;
		}

		@Override
		public void setOID(String oid) {
			this.oid = oid;
		}
	}

	private User(String url) {
		this.url = url;
	}

	public static User build(String url) {
		return new User(url);
	}

	public User setEmail(String email) {
		this.email = email;
		return this;
	}

	public User setPassword(String password) {
		this.password = password;
		return this;
	}

	public User setName(String name) {
		this.name = name;
		return this;
	}

	public User setDevice_id(String device_id) {
		this.device_id = device_id;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	/**
	 * Posts the fields set to the URL as a form. A 200 with an oid calls onSuccess; otherwise
	 * onError gets the server's message and UNAUTHORIZED (401), NOT_FOUND (404) or UNKNOWN, or
	 * NO_CONNECTIVITY when the server cannot be reached.
	 */
	public void login(final Activity activity, final LoginListener listener) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		addParam(params, "email", email);
		addParam(params, "password", password);
		addParam(params, "name", name);
		addParam(params, "device_id", device_id);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Answer answer = null;
				int status;
				String message;
				try {
					HttpResponse response = post(activity, url, params);
					status = response.getStatusLine().getStatusCode();
					message = response.getStatusLine().getReasonPhrase();
					answer = parse(body(response));
				} catch (IOException e) {
					Log.e(TAG, "login: " + e.getMessage());
					status = LoginManager.NO_CONNECTIVITY;
					message = activity.getString(R.string.net_err);
				}
				final Answer result = answer;
				final int code = errorCode(status, answer);
				final String error = answer != null && answer.error != null ? answer.error : message;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code == 0)
							listener.onSuccess(User.this, result);
						else
							listener.onError(error, code);
					}
				});
			}
		}).start();
	}

	/**
	 * Ends the session of the shared cookie store on the server. onSuccess gets 200; onError gets
	 * the status, or NO_CONNECTIVITY when the server cannot be reached.
	 */
	public static void logout(final Activity activity, final WamiSessionListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				try {
					HttpResponse response = post(activity, General.WAMI_LOGOUT, new ArrayList<NameValuePair>());
					status = response.getStatusLine().getStatusCode();
					body(response);
				} catch (IOException e) {
					Log.e(TAG, "logout: " + e.getMessage());
					status = LoginManager.NO_CONNECTIVITY;
				}
				final int code = status;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code == 200)
							listener.onSuccess(code);
						else
							listener.onError(code);
					}
				});
			}
		}).start();
	}

	private static HttpResponse post(Activity activity, String url, List<NameValuePair> params)
			throws IOException {
		WamiSession session = new WamiSession(activity);
		HttpPost post = new HttpPost(url);
		post.setHeader("Accept", "application/json");
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return session.getDefaultHttpClient().execute(post, session.getHttpContext());
	}

	/**
	 * Reads the whole body, which also frees the connection; null when there is none.
	 */
	private static String body(HttpResponse response) throws IOException {
		return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	private static void addParam(List<NameValuePair> params, String name, String value) {
		if (value != null)
			params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * The answer, or null when the body is not the JSON of an answer.
	 */
	private static Answer parse(String body) {
		try {
			return new Gson().fromJson(body, Answer.class);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * 0 for a login that succeeded, else the LoginManager error code of the status.
	 */
	private static int errorCode(int status, Answer answer) {
		if (status == 200 && answer != null && answer.oid != null)
			return 0;
		switch (status) {
		case LoginManager.NO_CONNECTIVITY:
		case LoginManager.UNAUTHORIZED:
		case LoginManager.NOT_FOUND:
			return status;
		default:
			return LoginManager.UNKNOWN;
		}
	}
}
