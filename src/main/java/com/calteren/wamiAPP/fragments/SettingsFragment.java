/*
 * Shows the settings screen: a radio group for the distance unit and an account label that
 * switches between login and logout. onActivityCreated fills both from the stored unit and the
 * saved credentials. Tapping the label disables it, then either opens LoginActivity for a result
 * or calls the logout service. The label is enabled again in onActivityResult or in the logout
 * callbacks. Each change of the radio group to kilometres or miles is saved at once.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.WamiSessionListener;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.User;
import com.calteren.wamiAPP.login.WamiSession;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;
import com.calteren.wamiAPP.utils.Utilities;

/**
 * Classe per la visualizzazione della finestra delle impostazioni
 * della wami APP
 */
public class SettingsFragment extends SherlockFragment {
	
	private static final String TAG = "SettingsFragment";

	// Codice della richiesta di login e codice di risultato per login riuscito
	private static final int LOGIN_REQ = 45067;
	/**
	 * Result code compared in onActivityResult; any other code leaves the label text as it is but
	 * still makes the label clickable again.
	 */
	private static final int LOGIN_OK = 24589;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both helpers read views through getView(), which is only available once onCreateView has
		// returned, so they run here rather than in onCreateView.
		setRadioButtonDistanceUnit();
		setAccountStatus();
	}

	private void setAccountStatus()	{
		final TextView status = (TextView)getView().findViewById(R.id.account);
		final WamiSessionManager.WamiCredentials credentials = WamiSessionManager.WamiCredentials.getInstance(getActivity());

		if(credentials.exists())
			status.setText(R.string.logout);
		else
			status.setText(R.string.signup_login);
		 status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Feedback sul dispositivo, vibrazione e suono
		        Utilities.performHapticFeedBack(getActivity(), v);
		        // Disabled so repeated taps cannot start a second login or logout while one is
		        // pending; it is re-enabled in onActivityResult, onSuccess or onError.
		        v.setClickable(false);
				// Checked at click time, not when the listener is set, so after a logout has
				// cleared the credentials the next tap leads to login.
				if(credentials.exists())
					logoutAction(v, credentials);
				else
					loginAction(v, credentials);				
			}
		});		
	}
	
	private void loginAction(View status, WamiSessionManager.WamiCredentials credentials)	{
		Log.e(TAG, "login");
    	Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
    	loginIntent.putExtra("login_req", true);
    	startActivityForResult(loginIntent, LOGIN_REQ);
    	getActivity().overridePendingTransition(R.anim.pull_up, R.anim.fade_out);
	}

	private void logoutAction(final View view, final WamiSessionManager.WamiCredentials credentials) {
		Log.e(TAG, "logout");
    	User.logout(getActivity(), new WamiSessionListener() {
					
			@Override
			public void onSuccess(int status) {
				// Clearing the saved credentials and the session cookies makes the next exists()
				// return false, which matches the label text set below.
				credentials.clearLastSaved();
				WamiSession session=new WamiSession(getActivity());
				session.getCookieStore().clear();
	    		view.setClickable(true);
	    		
				((TextView) view).setText(R.string.signup_login);
			}
			
			@Override
			public void onError(int status) {
				Log.e(TAG, "logout error: " + status);
	    		// On error the credentials and the "logout" text stay as they are, so the user can
	    		// tap again to retry.
	    		view.setClickable(true);										
			}
		});	
	}

	/**
	 * Metodo per facilitare il settaggio delle unità di misura della distanza.
	 * Vengono settati al meglio gli elementi della View per far intuire
	 * la presenza dei RadioButton
	 */
	private void setRadioButtonDistanceUnit() {
		RadioGroup rg = (RadioGroup) getView()
                .findViewById(R.id.radio_group_distance_measure_unit);

        RadioButton rbKm = (RadioButton) getView()
                .findViewById(R.id.radio_btn_settings_kilometres);
        RadioButton rbMi = (RadioButton) getView()
                .findViewById(R.id.radio_btn_settings_miles);
        
        rbKm.setBackgroundColor(getResources().getColor(R.color.bg_notification_group));
        rbMi.setBackgroundColor(getResources().getColor(R.color.bg_notification_group));
        
        // Si utilizza il metodo della classe DistancePreferencesUtil per controllare
		// quale sia l'unità di misura corrente
        
        switch(DistancePreferencesUtils.getDistanceUnit(getActivity())){
		case KILOMETRES_UNIT:
			rbKm.setChecked(true);
			break;
			
		case MILES_UNIT:
			rbMi.setChecked(true);
			break;
		// Any unit other than the two known ones falls back to showing kilometres as checked.
		default:
			rbKm.setChecked(true);
			break;
        
        }
        // Attached only after the initial setChecked call, so restoring the saved unit neither
        // triggers haptic feedback nor writes the preference again.
        rg.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Feedback sul dispositivo, vibrazione e suono
                        Utilities.performHapticFeedBack(getActivity(), group);
                        
                        // Viene utilizzato il metodo DistancePreferencesUtil.setDistanceUnit()
                        // per settare il cambiamento e la sua persistenza
                        if(checkedId == R.id.radio_btn_settings_kilometres){
                        	
                            DistancePreferencesUtils.setDistanceUnit(getActivity(),
                                DistancePreferencesUtils.DistanceUnit.KILOMETRES_UNIT
                            );
                        } else if(checkedId == R.id.radio_btn_settings_miles){

                            DistancePreferencesUtils.setDistanceUnit(getActivity(),
                                DistancePreferencesUtils.DistanceUnit.MILES_UNIT
                            );
                        }
                    }
                }
        );
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only the login request is handled here; the label is re-enabled whatever the result,
			// so a cancelled login still lets the user tap again.
			if(requestCode==LOGIN_REQ){
				TextView status = (TextView)getView().findViewById(R.id.account);
				if(resultCode==LOGIN_OK){
					Log.e(TAG,"login ok");
					status.setText(R.string.logout);
				}
				status.setClickable(true);				
			} 
	}
	
}
