package com.calteren.wamiAPP;

import static com.calteren.wamiAPP.Accounts.PASSWORD;
import static com.calteren.wamiAPP.Accounts.freshEmail;
import static com.calteren.wamiAPP.Accounts.startLogin;
import static com.calteren.wamiAPP.Accounts.type;
import static com.calteren.wamiAPP.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calteren.wamiAPP.fragments.SigninWamiFragment;
import com.calteren.wamiAPP.login.WamiSession;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings (the [settings] drawer entry), sign up, sign in, skip and Back, on the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The phone's network location: 1.1 km west of the Village square. */
	@Before
	public void locate() {
		Accounts.locate();
	}

	/** The distance unit is cached by a static field for the process: leave kilometres for the next tests. */
	@After
	public void kilometres() {
		DistancePreferencesUtils.setDistanceUnit(app, DistancePreferencesUtils.DistanceUnit.KILOMETRES_UNIT);
	}

	/** The settings screen, from the home screen's drawer. */
	private NotificationsActivity openSettings(MainActivityCityB home) {
		Intent intent = Accounts.tap(home, R.id.left_drawer, "Settings");
		assertEquals(NotificationsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
	}

	@Test
	public void theSettingsAccountLabelSignsUpAndThenLogsOut() throws Exception {
		NotificationsActivity settings = openSettings(StartedApp.start());
		final TextView account = (TextView) settings.findViewById(R.id.account);
		assertEquals(app.getString(R.string.signup_login), account.getText().toString());

		account.performClick();
		ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		login.findViewById(R.id.login_signup_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(login, R.id.editUsername, "Anna");
		type(login, R.id.editMail, freshEmail());
		type(login, R.id.editPass, PASSWORD);
		login.findViewById(R.id.signup_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(LoginActivity.LOGIN_OK, shadowOf(login).getResultCode());
		assertTrue(WamiSessionManager.WamiCredentials.getInstance(app).exists());
		assertFalse(new WamiSession(app).getCookieStore().getCookies().isEmpty());

		shadowOf(settings).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(app.getString(R.string.logout), account.getText().toString());

		account.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return account.getText().toString().equals(app.getString(R.string.signup_login));
			}
		});
		assertFalse(WamiSessionManager.WamiCredentials.getInstance(app).exists());
		assertTrue(new WamiSession(app).getCookieStore().getCookies().isEmpty());
	}

	@Test
	public void theDistanceUnitIsKeptAndTheLeafPageAndTheHomeListFollowIt() throws Exception {
		MainActivityCityB home = StartedApp.start();
		assertEquals("1.1 km", squareDistance(home));

		openSettings(home).findViewById(R.id.radio_btn_settings_miles).performClick();
		assertEquals("1159.0 yd", squareDistance(home));
		// back on the home screen, its suggestions follow the unit too
		StartedApp.home.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(homeDistances(home).contains("1159.0 yd"));
		assertTrue(((RadioButton) openSettings(home).findViewById(R.id.radio_btn_settings_miles)).isChecked());
	}

	private static List<String> homeDistances(MainActivityCityB home) {
		ListView list = (ListView) home.findViewById(android.R.id.list);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView distance = (TextView) list.getChildAt(i).findViewById(R.id.distance);
			if (distance != null)
				shown.add(distance.getText().toString());
		}
		return shown;
	}

	/** The distance the Village square's page shows, opened from the home screen's suggestions. */
	private String squareDistance(MainActivityCityB home) {
		Intent intent = Accounts.tap(home, android.R.id.list, "Village square");
		ActivityController<OfflineFinalPageActivity> page = Robolectric.buildActivity(OfflineFinalPageActivity.class, intent).setup();
		TextView distance = (TextView) page.get().findViewById(R.id.distance);
		assertEquals(View.VISIBLE, distance.getVisibility());
		String shown = distance.getText().toString();
		page.pause().stop().destroy();
		return shown;
	}

	@Test
	public void signUpRefusesEachWrongFieldBeforeAnyCall() throws Exception {
		String email = freshEmail();
		assertRefused("Al", email, PASSWORD, R.id.editUsername);
		assertRefused("Anna2", email, PASSWORD, R.id.editUsername);
		assertRefused("Anna", "anna@", PASSWORD, R.id.editMail);
		assertRefused("Anna", email, "short", R.id.editPass);
	}

	private void assertRefused(String name, String email, String password, int wrong) throws Exception {
		LoginActivity login = startLogin();
		login.findViewById(R.id.login_signup_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(login, R.id.editUsername, name);
		type(login, R.id.editMail, email);
		type(login, R.id.editPass, password);
		login.findViewById(R.id.signup_button).performClick();
		final EditText field = (EditText) login.findViewById(wrong);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return field.getError() != null;
			}
		});
		// no register call: it would end with LOGIN_OK or the server's error in a toast
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(WamiSessionManager.WamiCredentials.getInstance(app).exists());
	}

	@Test
	public void signInWithAWrongPasswordShowsTheErrorAndClearsTheStoredCredentials() throws Exception {
		String email = freshEmail();
		Accounts.register(email);
		final LoginActivity login = startLogin();
		login.findViewById(R.id.login_signin_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Meanwhile another login screen signs in and stores its credentials.
		Accounts.signIn(startLogin(), email);
		assertTrue(WamiSessionManager.WamiCredentials.getInstance(app).exists());

		type(login, R.id.editMail, email);
		type(login, R.id.editPass, "wrong-password");
		login.findViewById(R.id.signin_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.findViewById(R.id.wrong).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(WamiSessionManager.WamiCredentials.getInstance(app).exists());
	}

	@Test
	public void skipAnswersLoginFail() {
		LoginActivity login = startLogin();
		login.findViewById(R.id.login_skip_button).performClick();
		assertTrue(login.isFinishing());
		assertEquals(LoginActivity.LOGIN_FAIL, shadowOf(login).getResultCode());
	}

	@Test
	public void backOnTheLoginScreenAnswersLoginFailAlsoAfterTheSignInScreenWasRestored() {
		Intent intent = new Intent(app, LoginActivity.class).putExtra(LoginActivity.LOGIN_REQ_EXTRA, true);
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		controller.get().findViewById(R.id.login_signin_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		LoginActivity login = controller.get();
		assertTrue(login.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SigninWamiFragment);

		login.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		login.onBackPressed();
		assertTrue(login.isFinishing());
		assertEquals(LoginActivity.LOGIN_FAIL, shadowOf(login).getResultCode());
	}
}
