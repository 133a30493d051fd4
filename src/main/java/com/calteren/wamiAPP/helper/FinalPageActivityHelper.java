/*
 * Turns one item's data into detail-page actions and share texts. populateExtraList builds Extra
 * rows from the item's extra fields, and the drawer click listener maps each tapped row's action
 * id to a dialer, mail, browser, map or gallery intent. The ShareManager.ShareContentInterface
 * getters build share texts and links from the same item, and share() hands this object to
 * ShareManager. Several methods cast the context to Activity, or its application to General, so it
 * must be an Activity of that application.
 */
package com.calteren.wamiAPP.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calteren.wamiAPP.CustomMapActivity;
import com.calteren.wamiAPP.PhotoGallery;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.Extra;
import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ShareManager;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import java.util.ArrayList;

import settings.General;

/**
 * helper to share item data
 *
 */
public class FinalPageActivityHelper extends AbsDrawerMenuHelper implements
		ShareManager.ShareContentInterface {

	protected static final String TAG = "FinalPageActivityHelper";
	/**
	 * These copies sit beside the base class's own fields, and the click listener reads these, so
	 * the base class's setDrawerList and setDrawerLayout do not change the list or layout it uses.
	 */
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private Context context;
	/**
	 * Item shown on the page; the mail, map, gallery and share methods all read from it.
	 */
	private ItemChildren ic;

	public FinalPageActivityHelper(Context context, DrawerLayout drawerLayout,
			ListView drawerList, ItemChildren ic) {
		super(context, drawerLayout, drawerList);
		this.context = context;
		this.drawerLayout = drawerLayout;
		this.drawerList = drawerList;
		this.ic = ic;
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call; if no
	 * dialer exists, the stack trace is printed and nothing else happens.
	 */
	public void onPhoneOptionClick(String phone) {
		try {
			Intent call = new Intent(Intent.ACTION_DIAL);
			call.setData(Uri.parse("tel:" + phone));
			context.startActivity(call);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The recipient comes from the item's extra fields, not from the tapped row's text, so
	 * getExtraFields() must be non-null here; the subject formats the app name into
	 * request_info_from.
	 */
	public void onMailOptionClick() {
		try {
			Intent mail = new Intent(Intent.ACTION_SEND);
			mail.setType("plain/text");
			mail.putExtra(Intent.EXTRA_EMAIL,
					new String[] { ic.getExtraFields().getEmail() });
			mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(
					R.string.request_info_from, context.getString(R.string.app_name)));
			
			context.startActivity(mail);
		} catch (ActivityNotFoundException e) {
			Utilities.showErrorToast(context, R.string.no_mail_found);
			e.printStackTrace();
		}
	}

	public void onSiteOptionClick(String site) {
		Intent browse = new Intent(Intent.ACTION_VIEW);
		browse.setData(Uri.parse("http://" + site));
		context.startActivity(browse);
	}

	/**
	 * The map reads its points as a list, so the single item is wrapped in a one-element list;
	 * overridePendingTransition needs the context to be an Activity.
	 */
	public void onPositionOptionClick() {
		Intent map = new Intent(context, CustomMapActivity.class);
		// The map reads its points as a list.
		ArrayList<ItemChildren> points = new ArrayList<ItemChildren>();
		points.add(ic);
		map.putParcelableArrayListExtra(CustomMapActivity.POINTS, points);
		map.putExtra(CustomMapActivity.TITLE_EXTRA, ic.getTitle());
		map.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(map);
		((Activity) context).overridePendingTransition(R.anim.pull_up,
				R.anim.exit_down);
	}

	/**
	 * Uses the passed activity and item rather than the fields; the "pul" URL list is added only
	 * when a gallery exists.
	 */
	public void onPhotogalleryOptionClick(Activity activity, ItemChildren ic) {
		Intent photogallery = new Intent(activity, PhotoGallery.class);
		ArrayList<String> urls = new ArrayList<String>();
		if (ic.hasExtraFields() && ic.getExtraFields().hasPhotogallery()) {
			String[] photoList = ic.getExtraFields().getPhotogallery();
			for (String s : photoList) {
				urls.add(s);
			}
			photogallery.putStringArrayListExtra("pul", urls);
		}

		// A color of 0 is treated as unset, so no "jony" extra is sent and the gallery falls back
		// to its own default.
		if (ic.getColor() != 0)
			photogallery.putExtra("jony", ic.getColor());
		photogallery.putExtra("title", ic.getTitle());
		activity.startActivity(photogallery);
	}

	public void onFacebookOptionClick(String url) {
		Intent browse = new Intent(Intent.ACTION_VIEW);
		browse.setData(Uri.parse("http://" + url));
		context.startActivity(browse);
	}

	public void onTwitterOptionClick(String url) {
		Intent browse = new Intent(Intent.ACTION_VIEW);
		browse.setData(Uri.parse("http://" + url));
		context.startActivity(browse);
	}

	/**
	 * Unlike the site, Facebook and Twitter handlers, this URL is used as given, with no scheme
	 * added.
	 */
	public void onPrenotazioniWebOptionClick(Activity activity, String url) {
		Intent browse = new Intent(Intent.ACTION_VIEW);
		browse.setData(Uri.parse(url));
		activity.startActivity(browse);
	}

	public void onAllegatoOptionClick(String allegato) {
		Intent browse = new Intent(Intent.ACTION_VIEW);
		String url = ((General) ((Activity)context).getApplication())
				.getRootURL();
		browse.setData(Uri.parse(url + "/system/original/" + allegato));
		context.startActivity(browse);
	}

	/**
	 * Appends to the caller's list without clearing it, in a fixed order: resort, stars, Facebook,
	 * Twitter, attachment, accessibility, other. Only fields that are present produce rows, and
	 * nothing is added when the item has no extra fields.
	 */
	public static void populateExtraList(Context ctx, ItemChildren ic,
			ArrayList<Extra> extraList) {
		if (ic.hasExtraFields()) {

			ExtraFields extraFields = ic.getExtraFields();
			if (extraFields.hasLocalita())
				extraList.add(new Extra(Extra.ExtraActionIds.NO_ACTION, ctx
						.getString(R.string.resort), extraFields.getLocalita(),
						R.drawable.location_place_light));
			if (extraFields.hasNStelle())
				extraList.add(new Extra(Extra.ExtraActionIds.NO_ACTION, ctx
						.getString(R.string.nstelle), extraFields.getNStelle(),
						R.drawable.nstelle));
			if (extraFields.hasLinkFacebook())
				extraList.add(new Extra(Extra.ExtraActionIds.LINK_FACEBOOK,
						ctx.getString(R.string.facebook),
						extraFields.getLinkFacebook(), R.drawable.facebook));
			if (extraFields.hasLinkTwitter())
				extraList.add(new Extra(Extra.ExtraActionIds.LINK_TWITTER, ctx
						.getString(R.string.twitter), extraFields
						.getLinkTwitter(), R.drawable.twitter));

			if (extraFields.hasAllegato())
				extraList.add(new Extra(Extra.ExtraActionIds.ALLEGATO, ctx
						.getString(R.string.allegato), extraFields.getAllegato(),
						R.drawable.email_light));

			if (extraFields.isAccessibile())
				extraList.add(new Extra(Extra.ExtraActionIds.NO_ACTION,
						ctx.getString(R.string.accessibile), ctx
								.getString(R.string.to_disabled_people),
						R.drawable.wheelchair));

			if (extraFields.hasAltro())
				extraList.add(new Extra(Extra.ExtraActionIds.NO_ACTION,
						extraFields.getAltroLabel(), extraFields.getAltroValue(),
						R.drawable.altro));

		}
	}

	/**
	 * True when at least one of the eight listed checks holds; an item without extra fields gives
	 * false.
	 */
	public boolean hasExtrafieldsToInsert(ItemChildren ic) {
		boolean result = false;
		if (ic.hasExtraFields()) {
			ExtraFields extrafields = ic.getExtraFields();
			if (extrafields.hasAllegato() || extrafields.hasAltro()
					|| extrafields.hasAltroTelefono()
					|| extrafields.hasLinkFacebook()
					|| extrafields.hasLinkTwitter() || extrafields.hasLocalita()
					|| extrafields.hasNStelle() || extrafields.isAccessibile())
				result = true;
		}
		return result;
	}

	/**
	 * launch the intent to share item
	 */
	public void share() {
		// ShareManager is built from the context cast to Activity and calls back into the getters
		// below.
		ShareManager shareManager = new ShareManager((Activity) context);
		shareManager.share(this);
	}

	@Override
	public String getFacebookTitle() {
		return ic.getTitle();
	}

	@Override
	public String getLink() {
		return new StringBuilder(((General)context
				.getApplicationContext()).getHTMLUrl()).append(
				Utilities.getLanguageURLPath()).append("/html5/")
				.append(ic.getId()).toString();
	}

	@Override
	public String getFacebookImageURL() {
		return new StringBuilder(
				((General) context.getApplicationContext())
						.getGalleryImageURL()).append(ic.getImage()).toString();
	}

	@Override
	public String getFacebookDescription() {
		// Renders the Markdown description to a Spannable and keeps only its text, so the
		// formatting marks are dropped.
		Bypass bypass = new Bypass();
		return bypass.markdownToSpannable(ic.getDescription()).toString();
	}

	@Override
	public String getTwitterMsg() {
		// The site part is empty when there is no web site; then the message is "Title" + "  " +
		// found text + "  #" + app name, with doubled spaces where the site would be.
		StringBuilder sito = new StringBuilder();
		if (ic.hasExtraFields() && ic.getExtraFields().hasSitoWeb()) {
			sito.append(ic.getExtraFields().getSitoWeb()).append("\n");
		}
		StringBuilder msg = new StringBuilder();
		msg.append(ic.getTitle())
				.append(" ")
				.append(sito)
				.append(" ")
				.append(context
						.getString(R.string.found, context.getString(R.string.app_name)))
				.append(" ").append(" #").append(context.getString(R.string.app_name));
		return msg.toString();
	}

	@Override
	public String getGenericShareMsg() {
		// Title on the first line, then one line each for site, phone and address if present, then
		// a blank line and the found text; with no extra fields, only the title, blank line and
		// found text.
		StringBuilder message = new StringBuilder(ic.getTitle()).append("\n");
		if (!ic.hasExtraFields())
			return message
					.append("\n")
					.append(context
							.getString(R.string.found, context
									.getString(R.string.app_name))).toString();
		if (ic.getExtraFields().hasSitoWeb())
			message.append(ic.getExtraFields().getSitoWeb()).append("\n");
		if (ic.getExtraFields().hasTelefono())
			message.append(context.getString(R.string.phone)).append(": ")
					.append(ic.getExtraFields().getTelefono()).append("\n");
		if (ic.getExtraFields().hasIndirizzo())
			message.append(context.getString(R.string.address)).append(": ")
					.append(ic.getExtraFields().getIndirizzo()).append("\n");
		return message
				.append("\n")
				.append(context.getString(R.string.found, context
						.getString(R.string.app_name))).toString();

	}

	@Override
	public void initDrawerOnItemClickListener() {
		// The adapter must hold Extra objects, because each tapped row is cast to Extra to read
		// its action id.
		drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onItemClick");
				Utilities.performHapticFeedBack(context, parent);
				Extra extra = (Extra) drawerList.getAdapter().getItem(position);
				switch (extra.getAction()) {
				case PHONE_ID:
					onPhoneOptionClick(extra.getText());
					break;
				case SITE_ID:
					onSiteOptionClick(extra.getText());
					break;
				case EMAIL_ID:
					onMailOptionClick();
					break;
				case POSITION_ID:
					onPositionOptionClick();
					break;
				case PHOTOGALLERY_ID:
					onPhotogalleryOptionClick((Activity) context, ic);
					break;
				case LINK_FACEBOOK:
					onFacebookOptionClick(extra.getText());
					break;
				case LINK_TWITTER:
					onTwitterOptionClick(extra.getText());
					break;
				case PRENOTAZIONI:
					onPhoneOptionClick(extra.getText());
					break;
				case PRENOTAZIONIWEB:
					onPrenotazioniWebOptionClick((Activity) context, extra.getText());
					break;
				case ALLEGATO:
					onAllegatoOptionClick(extra.getText());
					break;
				default:
					break;
				}
				// The drawer is closed after every tap; a NullPointerException here is ignored,
				// and a ClassCastException is only logged.
				try {
					drawerLayout.closeDrawer(drawerList);
				} catch (NullPointerException e) {
				} catch (ClassCastException e) {
					Log.w(TAG, "ClassCastException");
				}
			}

		});

	}

	/**
	 * Every start*Activity override in this class has an empty body, so the base selectAction runs
	 * none of them for this helper.
	 */
	@Override
	protected void startEventsActivity(ItemChildren itemChildren) {
	}

	@Override
	protected void startNewsActivity(ItemChildren itemChildren) {
	}

	@Override
	protected void startUpdateActivity(boolean forResult, boolean flush) {
		//nothing to do
	}

	@Override
	protected void startFacebookActivity() {
	}

	@Override
	protected void startNotificationActivity(ItemChildren itemChildren) {
		//nothing to do
	}

	@Override
	protected void startWebActivity(ItemChildren itemChildren) {
		//nothing to do
		
	}

	@Override
	protected void startGuideInfoActivity(ItemChildren ic) {
		
	}

	@Override
	protected void startContactsActivity(ItemChildren ic) {
		
	}

	@Override
	protected void startOtherGuidesActivity(ItemChildren ic) {
		
	}

	@Override
	protected void startSettingsActivity(ItemChildren itemChildren) {
		
	}

	@Override
	protected void startWeatherActivity(ItemChildren ic) {
		
	}

	@Override
	protected void startHomeActivity(ItemChildren ic) {
		//nothing happens	
	}

	@Override
	protected void startWebExternalActivity(ItemChildren itemChildren) {
		//nothing to do	
	}

}
