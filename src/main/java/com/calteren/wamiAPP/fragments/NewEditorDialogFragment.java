/*
 * Dialog inviting the user to get in touch about becoming a new editor. It shows a text built from
 * string resources plus the app name, a button that opens an email chooser with a fixed recipient
 * and subject, and a close button that dismisses it. The static alreadyShown flag is set when the
 * view is first built, so callers can check through isAlreadyShown whether the dialog has appeared
 * in this process.
 */
package com.calteren.wamiAPP.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calteren.wamiAPP.R;

public class NewEditorDialogFragment extends DialogFragment {
	
	public static String TAG = "NewEditorDialogFragment";
	
	/**
	 * Static, so it is shared by every instance and lasts until the process ends; nothing shown
	 * here resets it.
	 */
	private static boolean alreadyShown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		alreadyShown = true;
		View rootView = inflater.inflate(R.layout.new_editor_dialog, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TextView testo;
		Button send;
		View close;
		final Context context = getActivity();
		
		testo = (TextView) view.findViewById(R.id.new_editor_dialog_text_top);
		
		send = (Button) view.findViewById(R.id.contact_us);
		
		close = view.findViewById(R.id.new_editor_close_button);
		
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@editor-contact.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, "Richiesta nuovo editor");
				try {
				    // With no app able to send email, a short toast appears instead of an error.
				    startActivity(Intent.createChooser(i, getResources().getString(R.string.mail_us)));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The text reads new_editor_top, then app_name, then "!".
		testo.setText(context.getResources().getString(R.string.new_editor_top)+
				context.getResources().getString(R.string.app_name)+
				"!");
		
		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// Removes the dialog's title bar; this must happen before the dialog's content is set.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return d;
	}
	
	
	public static boolean isAlreadyShown(){
		return alreadyShown;
	}

}
