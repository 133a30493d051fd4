/*
 * Inflates the three login buttons, routes each tap to the matching LoginManager call on the host
 * activity, and plays haptic feedback first.
 */
package com.calteren.wamiAPP.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.LoginManager;
import com.calteren.wamiAPP.utils.Utilities;

/**
 * First screen of the login: sign up with an e-mail, sign in to an existing account, or skip. Each
 * choice goes to the host activity, which must implement {@link LoginManager}.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

	private LoginManager loginManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement LoginManager, or this cast throws.
		loginManager = (LoginManager) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.login_fragment, container, false);
		v.findViewById(R.id.login_signup_button).setOnClickListener(this);
		v.findViewById(R.id.login_signin_button).setOnClickListener(this);
		v.findViewById(R.id.login_skip_button).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// The feedback is played before the dispatch, for every tap.
		Utilities.performHapticFeedBack(getActivity(), v);
		int id = v.getId();
		if (id == R.id.login_signup_button)
			loginManager.signupByEmail();
		else if (id == R.id.login_signin_button)
			loginManager.loginExistingAccount();
		else if (id == R.id.login_skip_button)
			loginManager.skip();
	}
}
