/*
 * Drives the main screen's actions on top of NavigationActivityHelper: opening offline navigation
 * for a tapped item, starting the update screen with download URLs and local file names, offering
 * a new app version once, adding a search header to the list, and showing the editor dialog. Every
 * method casts the context to Activity or FragmentActivity, so the helper must be built with an
 * activity whose Application is a General. The static setUpdateURL fills the intent that
 * startUpdateActivity then starts, either plainly or for a result.
 */
package com.calteren.wamiAPP.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.AmerigoSettingsActivity;
import com.calteren.wamiAPP.OfflineNavigationActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.SearchActivity;
import com.calteren.wamiAPP.fragments.NewEditorDialogFragment;
import com.calteren.wamiAPP.interfaces.NavigationMapControls;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.update.UpdateActivityB;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import settings.General;

public class MainActivityHelper extends NavigationActivityHelper {

	protected static final String TAG = "MainActivityHelper";
	/**
	 * Request codes for startActivityForResult, so the result of a remote update can be told apart
	 * from a local one.
	 */
	public static final int UPDATE_JSON_REMOTE = 2;
	public static final int UPDATE_JSON_LOCAL = 3;
	private Context context;
	/**
	 * Built on the first showPopupNewVersion call and kept afterwards; while it is non-null, no
	 * further popup is built.
	 */
	private AlertDialog popupNewVersion = null;

	/**
	 * Keeps its own reference to the context for showNewEditorDialog, then starts analytics as
	 * soon as the helper exists.
	 */
	public MainActivityHelper(Context context, DrawerLayout drawerLayout, ListView drawerList) {
		super(context, drawerLayout, drawerList);
		this.context = context;
		initAnalytics();
	}

	@Override
	protected void showNext(ItemChildren ic) {
		// Navigation starts with a one-element route holding only the tapped item's id, and the
		// visit is reported to analytics before the activity starts; the transition override
		// requires the context to be an Activity.
		Intent navigation = new Intent(getContext(), OfflineNavigationActivity.class);
		ArrayList<Integer> route = new ArrayList<Integer>();
		route.add(ic.getId());
		navigation.putExtra("route", route);
		sendToAnalytics(ic.getLabelTitle(), ic.getId());
		getContext().startActivity(navigation);
		((Activity)getContext()).overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}

	/**
	 * Fills two parallel extras: urls[i] is downloaded into paths[i], so both arrays must keep the
	 * same six-entry order (category zip, map nodes, attachments, markers, cms_info.json, guides).
	 */
	public static void setUpdateURL(Intent update, General general) {

		String urls[] = null;

		// Italian devices use the configured category zip URL and cms_info.json at the root; every
		// other language gets a language folder in the path.
		if (!Locale.getDefault().getISO3Language().equals(Locale.ITALIAN.getISO3Language())) {

			boolean hasAvailableLanguage = false;
			// The device language is matched against the alternative languages; e.g. root R,
			// language en and packet P give R/en/P and R/en/cms_info.json. The loop does not stop
			// at a match, but each match builds the same URLs.
			for ( String l : general.getAlternativeLanguages() ) {

				Log.d("Main", l + " " + Locale.getDefault().getLanguage());
				if ( l.equals(Locale.getDefault().getLanguage()) ) {

					Log.d("selected language", Locale.getDefault().getLanguage());
					Log.d("url generato", general.getRootURL() + "/" + Locale.getDefault().getLanguage() + "/" + general.getJsonZipPacketName());
					urls = new String[6];
					urls[0] = general.getRootURL() + "/" + Locale.getDefault().getLanguage() + "/" + general.getJsonZipPacketName();
					urls[1] = general.getMapNodesURL();
					urls[2] = general.getJsonAttachmentURL();
					urls[3] = general.getJsonMarkerURL();
					urls[4] = general.getRootURL() + "/" + Locale.getDefault().getLanguage() + "/" + "cms_info.json";
					urls[5] = General.WAMI_GUIDES_JSON_URL;
					hasAvailableLanguage = true;

				}

			}

			// No alternative matched, so the configured default language folder is used instead.
			if ( !hasAvailableLanguage ) {
				urls = new String[6];
				urls[0] = general.getRootURL() + "/" + general.getDefaultLanguage() + "/" + general.getJsonZipPacketName();
				urls[1] = general.getMapNodesURL();
				urls[2] = general.getJsonAttachmentURL();
				urls[3] = general.getJsonMarkerURL();
				urls[4] = general.getRootURL() + "/" + general.getDefaultLanguage() + "/" + "cms_info.json";
				urls[5] = General.WAMI_GUIDES_JSON_URL;

			}

		} else {
			urls = new String[6];
			urls[0] = general.getJsonCategoryURLZIP();
			urls[1] = general.getMapNodesURL();
			urls[2] = general.getJsonAttachmentURL();
			urls[3] = general.getJsonMarkerURL();
			urls[4] = general.getRootURL() + "/" + "cms_info.json";
			urls[5] = General.WAMI_GUIDES_JSON_URL;

		}
		update.putExtra("urls", urls);
		// The local names line up index by index with urls; the last two are fixed names rather
		// than settings.
		String file_names[] = {general.getJsonCategoryZipFileName(), general.getMapNodesFileName(), general.getJsonAttachmentFileName(), general.getJsonMarkerFileName(), "cms_info.json", "guides.json"};

		update.putExtra("paths", file_names);	
	}

	@Override
	protected void startUpdateActivity(boolean forResult, boolean fromRemote) {
		// The remote flag is passed as the "remote" extra, and the URLs and paths are taken from
		// the application object, which must be a General.
		Intent aggiorna = new Intent(getContext(), UpdateActivityB.class);
		aggiorna.putExtra("remote", fromRemote);

		setUpdateURL(aggiorna, ((General) ((Activity) getContext())
				.getApplication()));

		// With forResult, the request code is UPDATE_JSON_REMOTE or UPDATE_JSON_LOCAL according to
		// fromRemote; otherwise no result comes back to the caller.
		if (forResult) {
			if (fromRemote)
				((Activity) getContext()).startActivityForResult(aggiorna,
						UPDATE_JSON_REMOTE);
			else
				((Activity) getContext()).startActivityForResult(aggiorna,
						UPDATE_JSON_LOCAL);
		} else
			getContext().startActivity(aggiorna);
	}


	public void showPopupNewVersion() {
		// Only the first call builds and shows the dialog; the field is never reset here, so later
		// calls do nothing even after the dialog was dismissed.
		if (popupNewVersion == null) {
			AlertDialog.Builder ad = new AlertDialog.Builder(getContext())
			.setIcon(R.drawable.icon_small)
			.setTitle(getContext().getString(R.string.app_name))
			.setMessage(
					getContext().getString(R.string.new_version_available))
					.setPositiveButton(getContext().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							// If the package lookup fails, the name stays empty and the store link
							// is opened without an id.
							String appPackage = "";
							try {
								appPackage = getContext()
										.getPackageManager()
										.getPackageInfo(
												getContext().getPackageName(),
												0).packageName;
							} catch (PackageManager.NameNotFoundException e) {
							}
							// The market: scheme is tried first; when no app can handle it, the
							// same id is opened through the Play Store web URL.
							try {
								getContext().startActivity(
										new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(MARKET_APP_URI
														+ appPackage)));
							} catch (ActivityNotFoundException anfe) {
								getContext().startActivity(
										new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(PLAY_STORE_APP_URI + appPackage)));
							}
						}
					})
					.setNegativeButton(
							getContext().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								// Cancel does nothing beyond the dialog's default dismissal.
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							});
			popupNewVersion = ad.create();
			// Touching outside the dialog does not close it.
			popupNewVersion.setCanceledOnTouchOutside(false);
			popupNewVersion.show();
		}
	}
	
	public static final String MARKET_APP_URI = "market://details?id=";
	public static final String PLAY_STORE_APP_URI = "http://play.google.com/store/apps/details?id=";

	/**
	 * Adds the search and settings header to the activity's list, but only when not in tablet
	 * landscape; the fragment in map_frame, if present, supplies the header's click listener.
	 */
	public void setupHeader(boolean isTabletLandscape) {
		// add header for search layout
		NavigationMapControls cmf = (NavigationMapControls) ((FragmentActivity)getContext()).getSupportFragmentManager().findFragmentById(R.id.map_frame);
		ListView lista = (ListView) ((Activity)getContext()).findViewById(android.R.id.list);
		if (!isTabletLandscape) {

			FrameLayout frame = new FrameLayout(getContext());
			WeakReference<FrameLayout> r = new WeakReference<FrameLayout>(frame);
			// Inflating with a non-null root attaches home_header to the new FrameLayout and
			// returns that frame, so headerView is the wrapper and the search field and button are
			// looked up inside it.
			View headerView = ((Activity)getContext()).
					getLayoutInflater().inflate(R.layout.home_header, frame);
			WeakReference<View> header = new WeakReference<View>(headerView);

			final EditText edt = (EditText) headerView.findViewById(R.id.edt_search_home);
			edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					// Only the keyboard's search action is consumed: it opens SearchActivity with
					// the typed text as the query; other actions return false so default handling
					// continues.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {

						Intent intent = new Intent(getContext().getApplicationContext(), SearchActivity.class);
						intent.putExtra("query", v.getText().toString());
						getContext().startActivity(intent);
						handled = true;
					}
					return handled;
				}
			});
			//add settings button. 
			Button btn = (Button) headerView.findViewById(R.id.settings);

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utilities.performHapticFeedBack(getContext(), v);
					Intent intent = new Intent(getContext(), AmerigoSettingsActivity.class);
					getContext().startActivity(intent);

				}
			});
			if (lista != null) {
				// A header is added only if the list has none, so repeated calls do not stack
				// duplicate headers.
				if (lista.getHeaderViewsCount() == 0) {
					lista.addHeaderView(headerView);

					//add onclick listener

					if (header != null && header.get() != null && cmf != null)
						header.get().setOnClickListener(cmf.getMapListener());
				}
			}

			// Clearing the weak references does not affect the header, which the list keeps once
			// added.
			r.clear();
			header.clear();
		}

	}

	public AlertDialog getPopupNewVersion() {
		return popupNewVersion;
	}

	/**
	 * Shows the editor dialog at most once: it is skipped while a fragment with the same tag is
	 * present or the dialog's static flag reports it was already shown.
	 */
	public void showNewEditorDialog() {
		FragmentManager			fragmentManager 		= 	((FragmentActivity)this.context).getSupportFragmentManager();
		
		
		if (fragmentManager.findFragmentByTag(NewEditorDialogFragment.TAG) == null && !NewEditorDialogFragment.isAlreadyShown()) {
			NewEditorDialogFragment newEditorDialogFragment	=	new NewEditorDialogFragment();
			// show can throw IllegalStateException, for example after the activity saved its
			// state; the exception is printed and the log line below runs anyway.
			try {
				newEditorDialogFragment.show(fragmentManager, NewEditorDialogFragment.TAG);
			} catch (IllegalStateException ee) {
				ee.printStackTrace();
			}
			
			Log.e("showNewEditorDialog", "ok");
		}
	}
}
