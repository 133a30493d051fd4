package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.calteren.wamiAPP.json.category.ItemChildren;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For the account and vote tests: waits for the app's background work, drives LoginActivity, and
 * talks to the stub server (stubs/server) as another user of the app would.
 */
final class Accounts {

	static final String PASSWORD = "password1";

	private Accounts() {
	}

	/** A new address on each call: the shared server keeps its users. */
	static String freshEmail() {
		return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "@mail.example";
	}

	/** Runs the main looper until the condition holds, waiting for background threads; 15 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** Taps the home screen's drawer entry or suggestion with this title and returns what it starts. */
	static Intent tap(MainActivityCityB home, int list, String title) {
		ListView view = (ListView) home.findViewById(list);
		Adapter entries = view.getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (entries.getItem(i) instanceof ItemChildren && ((ItemChildren) entries.getItem(i)).getTitle().equals(title))
				view.performItemClick(null, i, i);
		}
		return shadowOf(home).getNextStartedActivity();
	}

	/** Gives the phone a network location 1.1 km west of the Village square. */
	static void locate() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(46.4765);
		here.setLongitude(11.7580);
		here.setAccuracy(20);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
	}

	/** LoginActivity as SettingsFragment and VoteFragment start it: login required. */
	static LoginActivity startLogin() {
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		login.putExtra(LoginActivity.LOGIN_REQ_EXTRA, true);
		return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
	}

	static void type(LoginActivity login, int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	/**
	 * Signs in through the login screen, which must be showing, and waits for it to answer LOGIN_OK
	 * with the check shown.
	 */
	static void signIn(final LoginActivity login, String email) throws Exception {
		login.findViewById(R.id.login_signin_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(login, R.id.editMail, email);
		type(login, R.id.editPass, PASSWORD);
		login.findViewById(R.id.signin_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(LoginActivity.LOGIN_OK, shadowOf(login).getResultCode());
		assertEquals(View.VISIBLE, login.findViewById(R.id.check).getVisibility());
	}

	/** Registers a user on the server and returns its session cookie. */
	static String register(String email) throws Exception {
		HttpURLConnection c = post("https://api.service.example/remote-users/register", "application/x-www-form-urlencoded", null,
				"email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + PASSWORD + "&name=Other");
		assertEquals(200, c.getResponseCode());
		String cookie = c.getHeaderField("Set-Cookie");
		read(c);
		return cookie.substring(0, cookie.indexOf(';'));
	}

	/**
	 * Sends a vote, or with a null type reads the votes, of a leaf as the session's user (none for a
	 * null cookie); returns the "evaluation" answered.
	 */
	static JsonObject evaluation(String cookie, int leaf, String type) throws Exception {
		String path = type == null ? "get-leaf-evaluations" : "send-app-evaluation";
		HttpURLConnection c = post("https://api.app-backend.example/" + path, "application/json", cookie,
				"{\"app_key\":\"YOUR_WAMI_ID\",\"leaf_id\":" + leaf + (type == null ? "" : ",\"type\":\"" + type + "\"") + "}");
		assertEquals(200, c.getResponseCode());
		return new JsonParser().parse(read(c)).getAsJsonObject().getAsJsonObject("evaluation");
	}

	static int qty(JsonObject evaluation, String type) {
		return evaluation.getAsJsonObject(type).get("qty").getAsInt();
	}

	private static HttpURLConnection post(String url, String type, String cookie, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.setRequestProperty("Authorization", "Basic QVBJX1VTRVI6QVBJX1BBU1NXT1JE");
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return c;
	}

	private static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return text;
	}
}
