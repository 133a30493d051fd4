/*
 * Drives the email sign-in form. A Saripaar Validator checks the annotated EditText fields, and
 * when they pass, the credentials go through User.login with a device id taken from
 * SignupWamiFragment, with this fragment as the LoginListener. The sign-in button disables itself
 * on tap and is enabled again when validation fails or when a result animation ends. Three status
 * views, progressBar, check and wrong, share one slot. A request shows the progress bar. On
 * success the bar fades out and check fades in before the LoginManager activity is told to move
 * on. On error stored credentials are cleared and wrong fades in. Changing focus on a field resets
 * the slot and the button background.
 */
package com.calteren.wamiAPP.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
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

public class SigninWamiFragment extends Fragment implements LoginListener {


	/**
	 * The order values set the sequence in which rules are checked across both fields: required,
	 * email format, password, then a minimum length of 8. onValidationFailed receives a single
	 * view and rule, so each attempt reports one message.
	 */
	@Required(order = 1)
	@Email(order = 2, message = "Not a valid email address.")
	private EditText email;

	@Password(order = 3)
	@TextRule(order = 4, minLength = 8, message = "Enter at least 8 characters.")
	private EditText password;

	private Validator validator;
	private LoginManager loginManager;

	private static final String TAG = "SigninWamiFragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The host activity must implement LoginManager, or this cast throws ClassCastException
		// when the fragment is created.
		loginManager = (LoginManager) getActivity();
	}

	/**
	 * Assigned in setupSigninButton and read by EditFocusChangeListener, so focus changes depend
	 * on onCreateView having set the button up.
	 */
	private TextView signin;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.signin_wami, container, false);
		

		email = (EditText) v.findViewById(R.id.editMail);
		// The listener keeps the root view so it can reach the status views, not just the focused
		// field.
		email.setOnFocusChangeListener(new EditFocusChangeListener(v));

		password = (EditText) v.findViewById(R.id.editPass);
		password.setOnFocusChangeListener(new EditFocusChangeListener(v));


		setupSigninButton(v);
		setupValidator(v);

		return v;
	}

	private void setupValidator(final View view) {

		// Passing the fragment lets the validator find the annotated email and password fields.
		validator = new Validator(this);
		validator.setValidationListener(new Validator.ValidationListener() {
			@Override
			public void onValidationSucceeded() {

				// Puts the status slot into its in-progress state before the request. The button
				// stays unclickable until a result animation enables it again.
				view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				view.findViewById(R.id.check).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.wrong).setVisibility(View.INVISIBLE);
				
				// getDeviceID reads the id from shared preferences, or creates and stores it, so
				// sign-in and sign-up send the same id on a given install. The result comes back
				// to onSuccess or onError below.
				User.build("https://api.service.example/remote-users/login")
						.setEmail(email.getText().toString())
						.setPassword(password.getText().toString())
						.setDevice_id(SignupWamiFragment.getDeviceID(getActivity()))
						.login(getActivity(), SigninWamiFragment.this);
			}


			@Override
			public void onValidationFailed(View failedView, Rule<?> failedRule) {
				// Enables the button that onClick disabled, so the user can retry. The button is
				// found through the activity's view tree, not the fragment root.
				getActivity().findViewById(R.id.signin_button).setClickable(true);
				String message = failedRule.getFailureMessage();
				// Errors on text fields appear inline, with focus moved to that field. Any other
				// view type falls back to a toast.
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

	/**
	 * Fires both when a field gains focus and when it loses it. It hides all three status views
	 * and restores the default button background, which also clears the red background set by
	 * onError.
	 */
	class EditFocusChangeListener implements View.OnFocusChangeListener {

		private View view;

		public EditFocusChangeListener(View view) {
			super();
			this.view = view;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			view.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.check).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.wrong).setVisibility(View.INVISIBLE);

			signin.setBackgroundResource(R.drawable.prenota_layout_button);
		}

	}

	private void setupSigninButton(final View view) {

		signin = (TextView) view.findViewById(R.id.signin_button);
		signin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling the button before the asynchronous check blocks repeated submits while
				// validation or the request is pending.
				v.setClickable(false);
				validator.validateAsync();
			}

		});

	}

	/**
	 * Credentials are saved before any animation starts. The progress bar then fades out, check
	 * fades in, and only when that second animation ends is the button enabled and LOGIN_OK passed
	 * on.
	 */
	@Override
	public void onSuccess(User credentials, LoginListener.LoginResponse response) {

		WamiSessionManager.WamiCredentials wamiCredentials = WamiSessionManager.WamiCredentials
				.getInstance(getActivity());
		wamiCredentials.save(credentials, response);

		Log.e(TAG, "id: " + response.getOID());

		Animation ani = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_out);

		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				getActivity().findViewById(R.id.progressBar).setVisibility(
						View.INVISIBLE);

				Animation ani2 = AnimationUtils.loadAnimation(getActivity(),
						R.anim.fade_in);
				ani2.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {

						getActivity().findViewById(R.id.check).setVisibility(
								View.VISIBLE);
						
						// The button becomes clickable again just before the activity is asked to
						// continue with LOGIN_OK.
						getActivity().findViewById(R.id.signin_button).setClickable(true);
						
						((LoginManager)getActivity()).startNextActivity(LoginActivity.LOGIN_OK);
					}
				});

				getActivity().findViewById(R.id.check).startAnimation(ani2);

			}
		});

		getActivity().findViewById(R.id.progressBar).startAnimation(ani);

	}

	/**
	 * The Facebook-user success, int-status success and int-status error callbacks do nothing
	 * here. Only the User success and the message error affect this screen.
	 */
	@Override
	public void onSuccess(WamiFBUser credentials, LoginListener.LoginResponse response) { }

	@Override
	public void onError(int status) {}

	@Override
	public void onSuccess(int status) {}

	/**
	 * The message appears at once. The last saved credentials are cleared, so a failed attempt
	 * leaves none stored, and then the same two-step fade as on success runs.
	 */
	@Override
	public void onError(String message, int type) {
		
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();	
		
		WamiSessionManager.WamiCredentials wamiCredentials = WamiSessionManager.WamiCredentials.getInstance(getActivity());
		wamiCredentials.clearLastSaved();
		
		Animation ani = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_out);

		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				getActivity().findViewById(R.id.progressBar).setVisibility(
						View.INVISIBLE);

				Animation ani2 = AnimationUtils.loadAnimation(getActivity(),
						R.anim.fade_in);
				ani2.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {

						// Ends on the wrong mark and turns the button red. That background stays
						// until a field gains or loses focus.
						getActivity().findViewById(R.id.wrong).setVisibility(
								View.VISIBLE);
						
						getActivity().findViewById(R.id.signin_button).setClickable(true);
						
						getActivity().findViewById(R.id.signin_button).setBackgroundResource(R.color.red_rounded_box);
					}
				});

				getActivity().findViewById(R.id.wrong)
						.startAnimation(ani2);

			}
		});

		getActivity().findViewById(R.id.progressBar).startAnimation(ani);


		
	}


}
