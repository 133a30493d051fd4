/*
 * Runs the sign-in flow. With stored credentials it ends at once as a successful login; otherwise
 * it shows LoginFragment and, through the LoginManager callbacks, pushes the sign-in or sign-up
 * fragment over it on the back stack. How it ends depends on the caller: with LOGIN_REQ_EXTRA set
 * to true it returns LOGIN_OK or LOGIN_FAIL as the activity result and finishes, otherwise it
 * opens the application's home class in a new task. The three fragment fields are rebuilt after
 * recreation so the callbacks have instances to add.
 */
package com.calteren.wamiAPP;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calteren.wamiAPP.fragments.LoginFragment;
import com.calteren.wamiAPP.fragments.SigninWamiFragment;
import com.calteren.wamiAPP.fragments.SignupWamiFragment;
import com.calteren.wamiAPP.interfaces.LoginManager;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.WamiSessionManager;

import settings.General;

public class LoginActivity extends SherlockFragmentActivity implements LoginManager {

	public static final String LOGIN_REQ_EXTRA = "login_req";
	/**
	 * Result codes handed back through setResult when the caller passed LOGIN_REQ_EXTRA as true.
	 */
	public static final int LOGIN_OK = 24589;
	public static final int LOGIN_FAIL = 2989;
	public static final int LOGIN_REQ = 45067;

	private static final String TAG = "LoginActivity";

	private static final String SIGNIN = "signin";
	private static final String SIGNUP = "signup";

	/**
	 * Tag under which the base login fragment is added, used to find it again after the activity
	 * is recreated.
	 */
	private static final String LOGIN_FRAGMENT = "LoginFragment";

	private LoginFragment loginFragment;
	private SigninWamiFragment signinWamiFragment;
	private SignupWamiFragment signupWamiFragment;
	private WamiSessionManager.WamiCredentials wamiCredentials;


	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		// nasconde la actionbar
		getSupportActionBar().hide();


		// ---------------------------- AGGIUNTA SESSIONI -------------------------------------
		wamiCredentials = WamiSessionManager.WamiCredentials.getInstance(this);

		// Stored credentials end the flow through startNextActivity, with no fragment setup.
		if (wamiCredentials.exists()) {
			Log.e(TAG, "esistono credenziali");

			startNextActivity(LOGIN_OK);
			return;
		}

		// sono sicuro che entro di qui se non c'è un istanza precedente salvata dell'activity
		if (savedInstanceState == null) {
			setupFragment();
		}
		else if (savedInstanceState != null)
		{
			// The fragment manager restores the fragments it holds; those not added are recreated
			// as fresh instances for the signin/signup transactions.
			restoreLastFragment();
		}
	}

	private void setupFragment() {
		// instancio i Fragment
		loginFragment = new LoginFragment();
		signinWamiFragment = new SigninWamiFragment();
		signupWamiFragment = new SignupWamiFragment();

		// The login fragment is added without a back stack entry, so it stays as the base layer
		// beneath the sign-in and sign-up screens.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, loginFragment, LOGIN_FRAGMENT).commit();
	}

	private void restoreLastFragment() {
		// findFragmentById returns the fragment most recently added to the container, which tells
		// which screen was on top before recreation; the login fragment underneath is then fetched
		// by its tag.
		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment instanceof LoginFragment) {
			Log.wtf(TAG, LOGIN_FRAGMENT);
			loginFragment = (LoginFragment) fragment;
			signinWamiFragment = new SigninWamiFragment();
			signupWamiFragment = new SignupWamiFragment();
		}
		if (fragment instanceof SigninWamiFragment) {
			Log.wtf(TAG, "SigninWamiFragment");
			signinWamiFragment = (SigninWamiFragment) fragment;
			loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_FRAGMENT);
			signupWamiFragment = new SignupWamiFragment();
		}
		if (fragment instanceof SignupWamiFragment) {
			Log.wtf(TAG, "SignupWamiFragment");
			signupWamiFragment = (SignupWamiFragment) fragment;
			loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_FRAGMENT);
			signinWamiFragment = new SigninWamiFragment();
		}
	}

	@Override
	public void onBackPressed() {
		// se il login era richiesto, il back dalla schermata iniziale restituisce LOGIN_FAIL
		if (loginFragment != null && loginFragment.isVisible() &&
				(signinWamiFragment == null || !signinWamiFragment.isVisible()) &&
				(signupWamiFragment == null || !signupWamiFragment.isVisible())) {
			// A missing extra and a false extra both count as login not required, so back then
			// behaves normally.
			if (getIntent().hasExtra(LoginActivity.LOGIN_REQ_EXTRA) && getIntent().getBooleanExtra(LoginActivity.LOGIN_REQ_EXTRA, false)) {
				Log.e(TAG, "login fail");

				setResult(LOGIN_FAIL);
				finish();
				// Called after finish so the closing animation replaces the default transition.
				overridePendingTransition(R.anim.fade_in, R.anim.view_down_out);
				return;
			}
		}
		super.onBackPressed();
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void signupByEmail() {
		Log.wtf(TAG, "signupByEmail");
		// The fragment is added on top of the login screen rather than replacing it. It enters
		// with pull_up and leaves with view_down_out, and its back stack entry lets back remove
		// it.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.pull_up, 0, R.anim.view_down_out, R.anim.view_down_out).addToBackStack(null).add(android.R.id.content, signupWamiFragment, SIGNUP).commit();
	}

	@Override
	public void loginExistingAccount() {
		Log.wtf(TAG, "loginExistingAccount");
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.pull_up, 0, R.anim.view_down_out, R.anim.view_down_out).addToBackStack(null).add(android.R.id.content, signinWamiFragment, SIGNIN).commit();
	}

	@Override
	public void skip() {
		// Skipping counts as a failed login: a caller that required login gets LOGIN_FAIL, and in
		// every other case the flow goes to the home screen.
		startNextActivity(LOGIN_FAIL);
	}

	@Override
	public void startNextActivity(int resultCode) {
		if (getIntent().hasExtra(LoginActivity.LOGIN_REQ_EXTRA) && getIntent().getBooleanExtra(LoginActivity.LOGIN_REQ_EXTRA, false)) {
			// Any code other than LOGIN_OK ends as LOGIN_FAIL, so skip and unknown codes are both
			// reported as failure.
			switch (resultCode) {
				case LoginActivity.LOGIN_FAIL: {
					Log.e(TAG, "login fail");
					setResult(LOGIN_FAIL);
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.view_down_out);
					break;
				}
				case LoginActivity.LOGIN_OK: {
					Log.e(TAG, "login ok");
					setResult(LOGIN_OK);
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.view_down_out);
					break;
				}
				default: {
					Log.e(TAG, "login fail");
					setResult(LOGIN_FAIL);
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.view_down_out);
					break;
				}
			}

		} else {
			getSupportFragmentManager().popBackStack();
			// The application object must be a General, which supplies the home activity class to
			// open after login or skip.
			Intent main = new Intent(this.getBaseContext(), ((General) getApplication()).getHomeClass());
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			finish();
			startActivity(main);
		}
	}

}
