package com.calteren.wamiAPP.login;

import android.content.Context;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The HTTP session of the Wami accounts: every instance has its own client but shares one cookie
 * store, so the session cookie set by a login goes along with the votes, and clearing the store of
 * any instance ends the session for all. The store lives as long as the process.
 */
public class WamiSession {

	private static final CookieStore COOKIE_STORE = new BasicCookieStore();

	private final DefaultHttpClient client;
	private final HttpContext httpContext;

	public WamiSession(Context context) {
		client = new DefaultHttpClient();
		client.setCookieStore(COOKIE_STORE);
		httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, COOKIE_STORE);
	}

	public DefaultHttpClient getDefaultHttpClient() {
		return client;
	}

	/**
	 * The context to execute requests with, holding the shared cookie store.
	 */
	public HttpContext getHttpContext() {
		return httpContext;
	}

	public CookieStore getCookieStore() {
		return COOKIE_STORE;
	}
}
