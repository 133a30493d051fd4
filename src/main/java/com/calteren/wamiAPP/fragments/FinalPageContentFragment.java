/*
 * Fills a detail page for one item by asking the hosting activity, through ContentManager, for
 * each piece of data, then setting or hiding the matching view. onCreate casts the activity to
 * ContentManager, and onCreateView inflates the layout, looks up the views and calls the setters
 * in a fixed order. Taps on phone, mail, website, photos and content are forwarded to
 * ContentManager. setPhone, setMail and setWebSite set visualizeButtonContainer, and
 * setButtonContainer reads it, so it must run after them.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.LoadCircularImageAsync;
import com.calteren.wamiAPP.interfaces.ContentManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;

import in.uncod.android.bypass.Bypass;

public class FinalPageContentFragment extends SherlockFragment{
	
	/**
	 * Set to true when phone, mail or website has a value; otherwise setButtonContainer hides the
	 * button row.
	 */
	private boolean visualizeButtonContainer = false;
	private static final String TAG = "FinalPageContentFragment";
	private ContentManager contentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The cast happens in onCreate, so the activity must implement ContentManager before
			// onCreateView calls any setter.
			contentManager = (ContentManager) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ " per utilizzare " + TAG + " deve implementare l'interfaccia " + "ContentManager.");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		 ViewGroup root = (ViewGroup) inflater.inflate(
				    R.layout.final_page_content_fragment, null);
		 TextView title,subtitle,content;
		 ViewGroup phoneNumber, mail, photos, website, buttonContainer;
		TextView distance, fasciaPrezzo;
		FrameLayout openClosed;
		 title = (TextView)root.findViewById(R.id.title);
		 subtitle = (TextView)root.findViewById(R.id.subtitle);
		 content = (TextView)root.findViewById(R.id.content);
		 phoneNumber = (ViewGroup)root.findViewById(R.id.phoneContainer);
		 mail = (ViewGroup)root.findViewById(R.id.mailContainer);
		 distance = (TextView)root.findViewById(R.id.distance);
		 fasciaPrezzo = (TextView)root.findViewById(R.id.fascia_prezzo);
		 photos = (ViewGroup)root.findViewById(R.id.photos); 
		openClosed = (FrameLayout) root.findViewById(R.id.openClosed);
		website = (ViewGroup) root.findViewById(R.id.websiteContainer);
		buttonContainer = (ViewGroup) root.findViewById(R.id.buttonContainer);

		View contentContainer = root.findViewById(R.id.contentContainer);

		TextView localTipUser = (TextView) root.findViewById(R.id.local_tip_user);
		ImageView localTipAvatar = (ImageView) root.findViewById(R.id.local_tip_avatar);
		TextView localTipContent = (TextView) root.findViewById(R.id.local_tip_content);
		View localTipBox = root.findViewById(R.id.local_tip_box);
		View separatorTip = root.findViewById(R.id.separator_tip);
		
		setTitle(title);
		setSubtitle(subtitle);
		setContent(content, contentContainer);
		setPhone(phoneNumber);
		setMail(mail);
		setPhotogallery(photos);
		setDistance(distance);
		setFasciaPrezzo(fasciaPrezzo);
		setWebSite(website);
		setStato(openClosed);
		// Must follow setPhone, setMail and setWebSite, since it reads the flag they set.
		setButtonContainer(buttonContainer);
		setLocalTip(localTipBox, localTipUser, localTipAvatar, localTipContent, separatorTip);
		
		return root;
	}
	
	private void setLocalTip(View localTipBox, TextView localTipUser, ImageView localTipAvatar,
			TextView localTipContent, View separatorTip) {

		// The tip box and separator are hidden only when the tip content is null. The user label
		// keeps its layout text as a prefix, and the user name is appended to it.
		if(localTipAvatar != null && localTipContent != null){
			//localTipUser can be null
			if(localTipUser != null && contentManager.getLocalTipUser() != null){
				String user = (String) localTipUser.getText() + contentManager.getLocalTipUser();
				localTipUser.setText(user);
			}
			if(contentManager.getLocalTipContent() != null){
				localTipContent.setText(contentManager.getLocalTipContent());
				if(contentManager.getLocalTipAvatar() != null){
					Log.wtf(TAG, contentManager.getLocalTipAvatar());
					// Cleared before the asynchronous load so that no earlier bitmap shows while
					// the avatar loads.
					localTipAvatar.setImageBitmap(null);
					new LoadCircularImageAsync(getActivity(), localTipAvatar).setFileName(
							contentManager.getLocalTipAvatar(), (byte) 1).execute();
				}
			}else{
				localTipBox.setVisibility(View.GONE);
				separatorTip.setVisibility(View.GONE);
			}
		}
		
	}

	private void setButtonContainer(ViewGroup buttonContainer) {
		if(!visualizeButtonContainer)
			buttonContainer.setVisibility(View.GONE);
	}

	private void setFasciaPrezzo(TextView fasciaPrezzo) {
		// Hidden when null or empty, like the distance below.
		if(contentManager.setFasciaPrezzo()!= null&& !contentManager.setFasciaPrezzo().equals(""))
		{
			fasciaPrezzo.setVisibility(View.VISIBLE);
			fasciaPrezzo.setText(contentManager.setFasciaPrezzo());
		}
		else
			fasciaPrezzo.setVisibility(View.GONE);
	}

	private void setDistance(TextView distance) {
		if(contentManager.setDistance() != null && !contentManager.setDistance().equals("")){
			distance.setVisibility(View.VISIBLE);
			distance.setText(contentManager.setDistance());
		}
		else
			distance.setVisibility(View.GONE);
	}

	private void setSubtitle(TextView subtitle) {
		if(subtitle != null){
			// Hidden when null or of length zero.
			if (contentManager.setSubtitle()!= null && contentManager.setSubtitle().length() > 0 ) {
				subtitle.setText(contentManager.setSubtitle());
			}else {
				subtitle.setVisibility(View.GONE);
			}
		}
	}

	private void setWebSite(ViewGroup websiteContainer) {
		if (websiteContainer != null) {
			TextView website = (TextView) websiteContainer.findViewById(R.id.website);
			if (website != null) {
				// Only null hides the website, so an empty string still shows an empty row that
				// responds to taps.
				if (contentManager.setWebSite() != null) {
					visualizeButtonContainer = true;
					website.setText(contentManager.setWebSite());
					websiteContainer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							contentManager.onWebSiteClick(v);
						}
					});
				}else{
					websiteContainer.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setPhotogallery(ViewGroup photos) {
			// The badge shows the length of the array. A null array hides the gallery entry.
			if(contentManager.setPhotogallery()!=null)
			{
				((TextView)photos.findViewById(R.id.photos_number)).setText(contentManager.setPhotogallery().length+"");

				photos.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						contentManager.onPhotogalleryClick(v);
					}
				});
			}	
			else
				photos.setVisibility(View.GONE);
	}

	private void setStato(FrameLayout openClosed) {

		
		
			final LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The status code picks which layout is inflated into openClosed. For OPENING_AT with
			// a null next opening time nothing is inflated but the frame stays visible, and an
			// unknown code also leaves it empty.
			switch (contentManager.setStato(openClosed)) {
			case ItemChildren.PERIOD_NOT_AVAILABLE:
				openClosed.setVisibility(View.GONE);
				break;
			case ItemChildren.OPEN:
				Log.w(TAG," è aperto");
				li.inflate(R.layout.aperto, openClosed);
				break;
			case ItemChildren.CLOSED:
				li.inflate(R.layout.chiuso,  openClosed);
				break;
			case ItemChildren.OPENING_AT:
				if(contentManager.setNextOpeningHours(openClosed)!= null)
				{
					li.inflate(R.layout.apre_alle, openClosed);
					TextView apre = (TextView)openClosed.findViewById(R.id.apre_alle);
					apre.setText(getResources().getString(R.string.open_at)+" "+contentManager.setNextOpeningHours(openClosed));
				}
				break;
			default:
				break;
			}
		
	}

	private void setMail(ViewGroup mailContainer) {
		if (mailContainer != null) {
			TextView mail = (TextView) mailContainer.findViewById(R.id.mail);
			if (mail != null) {
				if (contentManager.setMail() != null) {
					visualizeButtonContainer = true;
					mail.setText(contentManager.setMail());
					mailContainer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							contentManager.onMailClick(v);
						}
					});
				}else{
					mailContainer.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setPhone(ViewGroup phoneContainer) {
		if (phoneContainer != null) {
			TextView phoneNumber = (TextView) phoneContainer.findViewById(R.id.phoneNumber);
			if (phoneNumber != null) {
				if (contentManager.setPhone() != null) {
					visualizeButtonContainer = true;
					phoneNumber.setText(contentManager.setPhone());
					phoneContainer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							contentManager.onPhoneClick(v);
						}
					});
				}else{
					phoneContainer.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setContent(TextView content, View contentContainer) {
			// Content must be longer than one character. It is rendered from Markdown into spans,
			// and taps are taken on the parent of the text view.
			if (contentManager.setContent()!= null &&  contentManager.setContent().length() > 1 ) {
				Bypass bypass = new Bypass();
				CharSequence cs = bypass.markdownToSpannable(contentManager.setContent());
				content.setText(cs);
				((View)content.getParent()).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						contentManager.onContentClick(v);
					}
				});
			}else {
				contentContainer.setVisibility(View.GONE);
			}
	}

	private void setTitle(TextView title) {
		// Hidden when null; an empty title still keeps its space.
		if(contentManager.setTitle()!=null)
		{
			title.setText(contentManager.setTitle());
		}
		else
			title.setVisibility(View.GONE);
	}

}
