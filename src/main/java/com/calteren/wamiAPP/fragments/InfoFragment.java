/*
 * Shows an information page built from a CMSInfo object that the host activity passes in through
 * setCMSInfo. That method stores the data and fills the layout from onCreateView, so it has to be
 * called after the view exists, because setView finds every widget through getView(). Contact and
 * link rows get this fragment as their click listener only when the CMS data has a value for them.
 * onClick then picks the action by view id: an email chooser, the dialer, or WebExternalActivity
 * given a "title" and a "url" extra. onError closes the host activity instead of showing an empty
 * page.
 */
package com.calteren.wamiAPP.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.calteren.wamiAPP.InfoActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.json.CMSInfo;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class InfoFragment extends SherlockFragment implements InfoActivity.InfoActivityInterface, View.OnClickListener {
	private static final String TAG = "InfoFragment";
	
	/* dati caricati da CMS */
	protected CMSInfo cmsInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.info_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanndeState) {
		super.onActivityCreated(savedInstanndeState);
	}

	@Override
	public void setCMSInfo(CMSInfo cmsInfo) {
		Log.d(TAG, "setCMSInfo");
		// The field must be set before setView runs, since every getter used while filling the
		// page reads it.
		this.cmsInfo = cmsInfo;
		setView();
	}

	@Override
	public void onError() {
		Log.e(TAG, "onError");
		// Finishing the host activity removes the page when there is no CMS data to show, and this
		// fragment goes with it.
		getActivity().finish();
	}

	private void setView() {
		TextView textView;
		
		// Nome dell'amico, locale, azienda
		textView = (TextView)getView().findViewById(R.id.txtNameLocalFriend);
		textView.setText(cmsInfo.getFriend());
		
		// Payoff dell'amico, locale, azienda
		textView = (TextView)getView().findViewById(R.id.txtLocalFriendCity);
		textView.setText(cmsInfo.getFriendPayoff());

		// Immagine dell'amico, locale, azienda
		setFriendImage();
		
		
		/* LINK a contatti vari */
		/* EMAIL */
		textView = (TextView)getView().findViewById(R.id.txtInfoEmail);
		// When there is no email, the row keeps whatever text the layout gives it and gets no
		// listener, so tapping it does nothing.
		if(cmsInfo.hasEmail()) {
			textView.setText(cmsInfo.getEmail());
			textView.setOnClickListener(this);
		} 
		
		/* TELEFONO */
		if(cmsInfo.hasPhone()) {
			textView = (TextView)getView().findViewById(R.id.txtInfoTelefono);
			textView.setText(cmsInfo.getPhone());
			textView.setOnClickListener(this);
		}
		
		/* FACEBOOK */
		
		if(cmsInfo.hasFacebook()) {
			// Social rows keep their label from the layout and only become clickable. When the
			// link is missing, GONE removes the row so it takes no space in the layout.
			textView = (TextView)getView().findViewById(R.id.txtInfoFacebook);
			textView.setOnClickListener(this);
		} else {
			textView = (TextView)getView().findViewById(R.id.txtInfoFacebook);
			textView.setVisibility(View.GONE);
		}
		
		/* TWITTER */
		if(cmsInfo.hasTwitter()) {
			textView = (TextView)getView().findViewById(R.id.txtInfoTwitter);
			textView.setOnClickListener(this);
		} else {
			textView = (TextView)getView().findViewById(R.id.txtInfoTwitter);
			textView.setVisibility(View.GONE);
		}
		
		
		// Descrizione dell'amico, locale, azienda
		textView = (TextView)getView().findViewById(R.id.txtLocalFriendDescription);
		textView.setText(cmsInfo.getCompanyDescription());
		
		/* WAMI INFO */
		
		// Wami info title. Ex: Wami
		textView = (TextView)getView().findViewById(R.id.txtInfoWamiTitle);
		textView.setText(cmsInfo.getWamiTitle());

		// Wami info subtitle
		textView = (TextView)getView().findViewById(R.id.txtInfoWamiSubtitle);
		textView.setText(cmsInfo.getWamiPayoff());

		// Wami info description
		textView = (TextView)getView().findViewById(R.id.txtInfoWamiDescription);
		textView.setText(cmsInfo.getWamiDescription());
		
		if(cmsInfo.hasLicenseUrl()) {
			textView = (TextView)getView().findViewById(R.id.txtInfoLicenseUrl);
			// Underlines the whole label text that comes from the layout: the span runs from 0 to
			// length, so a seven-character label is underlined over indices 0 to 7.
			SpannableString spanString = new SpannableString(textView.getText());
			spanString.setSpan(new UnderlineSpan(),0,spanString.length(),0);
			textView.setText(spanString);
			textView.setOnClickListener(this);
		} else {
			textView = (TextView)getView().findViewById(R.id.txtInfoLicenseUrl);
			textView.setVisibility(View.GONE);
		}
		
		if(cmsInfo.hasPrivacyUrl()) {
			textView = (TextView)getView().findViewById(R.id.txtInfoPrivacyUrl);
			SpannableString spanString = new SpannableString(textView.getText());
			spanString.setSpan(new UnderlineSpan(),0,spanString.length(),0);
			textView.setText(spanString);
			textView.setOnClickListener(this);
		} else {
			textView = (TextView)getView().findViewById(R.id.txtInfoPrivacyUrl);
			textView.setVisibility(View.GONE);
		}
		
	
		// mostra sul footer info su wami
		View infoAddGuideBanner = getView().findViewById(R.id.contact_create_guide_banner);
		// Both the footer banner and its image are clickable, and onClick sends each of them to
		// the website.
		infoAddGuideBanner.setOnClickListener(this);
		
		TextView infoTitleView = (TextView)getView().findViewById(R.id.txtTitleContactCreateGuide);
		infoTitleView.setText(cmsInfo.getWamiFooterPayoff());
		TextView infoDescView = (TextView)getView().findViewById(R.id.txtSubtitleContactCreateGuide);
		infoDescView.setText(cmsInfo.getWamiFooterDescription());

		View ln = getView().findViewById(R.id.img_other_guides_footer);
		ln.setOnClickListener(this);
	}

	/**
	 * Looks up "icon/" plus the CMS image name in the app's bundled assets first. On an
	 * IOException it reads the same relative path under getFilesDir(). Either way the result goes
	 * through the circular crop.
	 */
	private void setFriendImage() {
		ImageView img = (ImageView)getView().findViewById(R.id.imgLocalFriend);
		AssetManager am = getActivity().getAssets();
		StringBuilder url = new StringBuilder();
		url.append("icon/").append(cmsInfo.getFriendImage());
		
		Bitmap myBitmap;
		
		try {
			InputStream in = am.open(url.toString());
			myBitmap = Utilities.getCircularCroppedBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {			
			StringBuilder fileUrl = new StringBuilder();
			fileUrl.append(getActivity().getFilesDir()).append("/").append("icon/").append(cmsInfo.getFriendImage());
			File imgFile = new  File(fileUrl.toString());
			myBitmap = Utilities.getCircularCroppedBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
		}
		if(myBitmap != null) {
			img.setImageBitmap(myBitmap);
		} else {
			// A null bitmap is replaced by a transparent color, so the view shows no image rather
			// than its previous one.
			img.setImageResource(android.R.color.transparent);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Haptic feedback happens for every click, before the view id is checked.
		Utilities.performHapticFeedBack(getActivity(), v);
		if(v.getId() == R.id.txtInfoEmail) {
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type narrows the chooser to apps that handle email. EXTRA_EMAIL
			// expects a String array of recipients.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{cmsInfo.getEmail()});
			i.putExtra(Intent.EXTRA_TEXT   , "");
			getActivity().startActivity(Intent.createChooser(i, getActivity().getString(R.string.send_with)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if(v.getId() == R.id.txtInfoTelefono) {
			try {
		        // ACTION_DIAL only opens the dialer with the number filled in and does not place
		        // the call. If no app can handle it, the ActivityNotFoundException is caught and
		        // the tap has no effect.
		        Intent callIntent = new Intent(Intent.ACTION_DIAL);
		        callIntent.setData(Uri.parse("tel:" + cmsInfo.getPhone()));
		        startActivity(callIntent);
		    } catch (ActivityNotFoundException e) {
		        e.printStackTrace();
		    }
		} else if(v.getId() == R.id.txtInfoFacebook) {
			// open facebook 
			Intent i = new Intent(getActivity(), WebExternalActivity.class);
			i.putExtra("title", getActivity().getResources().getString(R.string.app_name));
			i.putExtra("url", cmsInfo.getUrlFacebook());
			startActivity(i);
		} else if(v.getId() == R.id.txtInfoTwitter) {
			// open twitter
			Intent i = new Intent(getActivity(), WebExternalActivity.class);
			i.putExtra("title", getActivity().getResources().getString(R.string.app_name));
			i.putExtra("url", cmsInfo.getUrlTwitter());
			startActivity(i);
		} else if(v.getId() == R.id.img_other_guides_footer) {
			// open wami website
			Intent i = new Intent(getActivity(), WebExternalActivity.class);
			i.putExtra("title", "Wami");
			i.putExtra("url", "http://www.guide-app.example");
			startActivity(i);
        } else if(v.getId() == R.id.txtInfoLicenseUrl) {
			// open wami license url
        	if(cmsInfo.hasLicenseUrl()) {
				Intent i = new Intent(getActivity(), WebExternalActivity.class);
				i.putExtra("title", "Wami");
				i.putExtra("url", cmsInfo.getLicenseUrl());
				startActivity(i);
        	}
        } else if(v.getId() == R.id.txtInfoPrivacyUrl) {
			// open wami privacy url
        	if(cmsInfo.hasPrivacyUrl()) {
				Intent i = new Intent(getActivity(), WebExternalActivity.class);
				i.putExtra("title", "Wami");
				i.putExtra("url", cmsInfo.getPrivacyUrl());
				startActivity(i);
        	}
        } else if(v.getId() == R.id.contact_create_guide_banner) {
			// open wami website
			Intent i = new Intent(getActivity(), WebExternalActivity.class);
			i.putExtra("title", "Wami");
			i.putExtra("url", "www.guide-app.example");
			startActivity(i);
		}
	}
}
