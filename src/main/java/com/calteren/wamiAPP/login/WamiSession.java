package com.calteren.wamiAPP.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The HTTP session of the Wami accounts: every instance has its own client and a cookie store read
 * from SharedPreferences and written back on each change, so the session cookie set by a login goes
 * along with the votes, clearing the store of any instance ends the session for all, and the
 * session outlives the process as the saved credentials do.
 */
public class WamiSession {

	private static final String PREFERENCES = "wami_session";
	private static final String COOKIES = "cookies";

	private final DefaultHttpClient client;
	private final HttpContext httpContext;
	private final CookieStore cookieStore;

	public WamiSession(Context context) {
		cookieStore = new PersistentCookieStore(context);
		client = new DefaultHttpClient();
		client.setCookieStore(cookieStore);
		httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}

	public DefaultHttpClient getDefaultHttpClient() {
		return client;
	}

	/**
	 * The context to execute requests with, holding the session's cookie store.
	 */
	public HttpContext getHttpContext() {
		return httpContext;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	private static class PersistentCookieStore extends BasicCookieStore {

		/** A cookie as kept in the preferences, in Gson form. */
		private static class Saved {
			String name;
			String value;
			String domain;
			String path;
			Long expiry;
			boolean secure;
			int version;
		}

		private final SharedPreferences preferences;

		PersistentCookieStore(Context context) {
			preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			for (Saved saved : new Gson().fromJson(preferences.getString(COOKIES, "[]"), Saved[].class)) {
				BasicClientCookie cookie = new BasicClientCookie(saved.name, saved.value);
				cookie.setDomain(saved.domain);
				cookie.setPath(saved.path);
				cookie.setExpiryDate(saved.expiry == null ? null : new Date(saved.expiry));
				cookie.setSecure(saved.secure);
				cookie.setVersion(saved.version);
				super.addCookie(cookie);
			}
		}

		@Override
		public synchronized void addCookie(Cookie cookie) {
			super.addCookie(cookie);
			save();
		}

		@Override
		public synchronized boolean clearExpired(Date date) {
			boolean cleared = super.clearExpired(date);
			if (cleared)
				save();
			return cleared;
		}

		@Override
		public synchronized void clear() {
			super.clear();
			save();
		}

		private void save() {
			List<Saved> list = new ArrayList<Saved>();
			for (Cookie cookie : getCookies()) {
				Saved saved = new Saved();
				saved.name = cookie.getName();
				saved.value = cookie.getValue();
				saved.domain = cookie.getDomain();
				saved.path = cookie.getPath();
				saved.expiry = cookie.getExpiryDate() == null ? null : cookie.getExpiryDate().getTime();
				saved.secure = cookie.isSecure();
				saved.version = cookie.getVersion();
				list.add(saved);
			}
			preferences.edit().putString(COOKIES, new Gson().toJson(list)).commit();
		}
	}
}
