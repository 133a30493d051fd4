/*
 * Drives the sign-up form and owns the per-install device id. The name, email and password fields
 * carry Saripaar rules. When all pass, the values and the device id go to User.login for the
 * register request, and this fragment receives the result. A User success stores the credentials
 * through WamiSessionManager and asks the LoginManager activity to continue with LOGIN_OK, while a
 * message error shows a toast. getDeviceID is static and the sign-in form uses it too, so both
 * flows share one stored id.
 */
package com.calteren.wamiAPP.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.LoginListener;
import com.calteren.wamiAPP.interfaces.LoginManager;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.User;
import com.calteren.wamiAPP.login.WamiFBUser;
import com.calteren.wamiAPP.login.WamiSessionManager;

import java.util.UUID;

public class SignupWamiFragment extends Fragment implements LoginListener {

	// Parametri per calcolare UID di disposito
	private static final String PREFERENCES = "tracker";
	private static final String UID = "device_id";

	/**
	 * Rules run by their order values across fields. For example, "ab" fails at order 2 and "abc1"
	 * fails the letters-only pattern at order 3. An empty name would match the pattern, but order
	 * 1 rejects it first. After the name come the email checks, then a password of at least 8
	 * characters.
	 */
	@Required(order = 1)
	@TextRule(order = 2, minLength = 3, message = "Enter at least 3 characters.")
	@Regex(order = 3, pattern = "[a-zA-Z]*", message = "Special characters are not allowed.")
	private EditText editName;

	@Required(order = 4)
	@Email(order = 5, message = "Not a valid email address.")
	private EditText editMail;

	@Password(order = 6)
	@TextRule(order = 7, minLength = 8, message = "Enter at least 8 characters.")
	private EditText editPass;

	private static final String TAG = "SignupWamiFragment";

	private LoginManager loginManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement LoginManager, or this cast throws ClassCastException.
		loginManager = (LoginManager) getActivity();
	}

	private Validator validator;
	private TextView signup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.signup_wami, container, false);

		// The button is wired before the validator exists. validateAsync is reached only on a
		// later tap, by which time setupValidator has run.
		setupSignupButton(v);

		editName = (EditText) v.findViewById(R.id.editUsername);
		editMail = (EditText) v.findViewById(R.id.editMail);
		editPass = (EditText) v.findViewById(R.id.editPass);

		setupValidator();

		return v;
	}

	private void setupValidator() {
		validator = new Validator(this);
		validator.setValidationListener(new Validator.ValidationListener() {
			@Override
			public void onValidationSucceeded() {
				String device_id = getDeviceID(getActivity());
				// The register request goes through the same login call as sign-in. Its result
				// arrives in onSuccess or onError below.
				User
						.build("https://api.service.example/remote-users/register")
						.setEmail(editMail.getText().toString())
						.setPassword(editPass.getText().toString())
						.setName(editName.getText().toString())
						.setDevice_id(device_id)
						.login(getActivity(), SignupWamiFragment.this);
			}

			@Override
			public void onValidationFailed(View failedView, Rule<?> failedRule) {
				String message = failedRule.getFailureMessage();
				if (failedView instanceof EditText) {
					failedView.requestFocus();
					((EditText) failedView).setError(message);
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	private void setupSignupButton(final View view) {

		signup = (TextView) view.findViewById(R.id.signup_button);
		signup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validator.validateAsync();
			}
		});
	}

	/**
	 * Only reports the message. Nothing stored is cleared here, so the user can correct the form
	 * and tap again.
	 */
	@Override
	public void onError(String message, int type) {
		Log.e(TAG, "signup error");
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Metodo per il recupero dell'id del dispositivo, tale id o verrà letto dalle SharedPreferences
	 * o sarà creato attraverso l'uso di {@link UUID}.
	 * 
	 * @param activity
	 *            Attività collegata al fragment.
	 * @return Stringa con id del dispositivo.
	 */
	public static String getDeviceID(Activity activity) {

		String device_id;
		SharedPreferences pref = activity.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);

		// The first call creates a random UUID string, 36 characters in 8-4-4-4-12 hex groups. It
		// stores that string under device_id in the private "tracker" preferences. Later calls
		// return the stored value, so the id lasts until the app data is cleared.
		if (pref.contains(UID)) {
			// The null default applies only if the key is missing when read, despite the contains
			// check just above.
			device_id = pref.getString(UID, null);
			Log.wtf(TAG, "device_id: " + device_id);
		} else {
			UUID uniqueKey = UUID.randomUUID();
			device_id = uniqueKey.toString();
			Log.wtf(TAG, "device_id: " + device_id);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(UID, device_id);
			// commit writes synchronously, so the id is stored before it is returned and any later
			// call finds the key.
			editor.commit();
		}

		return device_id;
	}

	@Override
	public void onSuccess(User credentials, LoginListener.LoginResponse response) {
		// The credentials are saved before LOGIN_OK is passed on. Unlike sign-in, no result
		// animation runs first.
		WamiSessionManager.WamiCredentials wSession = WamiSessionManager.WamiCredentials.getInstance(getActivity());
		wSession.save(credentials, response);
		Log.e(TAG, "success");
		((LoginManager)getActivity()).startNextActivity(LoginActivity.LOGIN_OK);
	}



	/**
	 * The Facebook-user success and both int-status callbacks do nothing on this screen.
	 */
	@Override
	public void onSuccess(WamiFBUser credentials, LoginListener.LoginResponse response) { }

	@Override
	public void onError(int status) {}

	@Override
	public void onSuccess(int status) {}

}
