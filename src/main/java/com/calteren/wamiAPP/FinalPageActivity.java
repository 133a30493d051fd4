/*
 * Shows one ItemChildren leaf, passed as the "itemChildren" extra, and answers the page's
 * fragments from that same leaf through the ContentManager methods. onCreate reads the leaf before
 * inflating, then builds a FinalPageActivityHelper from the drawer views, colors the action bar
 * and fills the drawer rows. The home button toggles the drawer when the helper has a toggle, and
 * otherwise goes back; onPostCreate and onConfigurationChanged keep that toggle in step. ic and
 * fpHelper are protected because OfflineFinalPageActivity builds on them after this onCreate.
 */
package com.calteren.wamiAPP;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.adapter.Extra;
import com.calteren.wamiAPP.adapter.ExtraAdapter;
import com.calteren.wamiAPP.helper.FinalPageActivityHelper;
import com.calteren.wamiAPP.interfaces.ContentManager;
import com.calteren.wamiAPP.interfaces.SherlockFragmentActivityOfflineMapAbs;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.json.category.Source;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

/**
 * Leaf page of the "itemChildren" extra: the content and vote fragments, a drawer of the leaf's
 * extra fields and a share item. The fragments read the page through ContentManager.
 */
public class FinalPageActivity extends SherlockFragmentActivityOfflineMapAbs implements ContentManager {

	protected static final String TAG = "FinalPageActivity";

	/**
	 * Set once in onCreate before the layout is inflated, and read by every ContentManager method.
	 */
	protected ItemChildren ic;
	/**
	 * Owns the drawer toggle, which the home button and the lifecycle methods check for null
	 * before using.
	 */
	protected FinalPageActivityHelper fpHelper;
	private DrawerLayout drawerLayout;
	private ListView drawer;
	/**
	 * Rows of the drawer. setPrenotazione appends to this list, so it must be created before that
	 * call.
	 */
	private ArrayList<Extra> extraList;

	@Override
	protected void registerNotificationParams() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// The fragments in the layout read the leaf while it is inflated, so ic must be set before
		// setContentView.
		ic = getIntent().getParcelableExtra("itemChildren");

		setContentView(R.layout.final_page_activity);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer = (ListView) findViewById(R.id.left_drawer);
		// The helper needs the views found above, so it can only be created after setContentView.
		fpHelper = new FinalPageActivityHelper(this, drawerLayout, drawer, ic);

		configureActionBar();
		setExtraDrawer();
	}

	protected void configureActionBar() {
		Utilities.configureActionBar(this, ic.getTitle());
		// Color.rgb drops the alpha, so the bar is always opaque.
		if (ic.getColor() != 0) {
			int p = ic.getColor();
			ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
			getSupportActionBar().setBackgroundDrawable(c);
		}
	}

	/**
	 * Fills the drawer with the address, the extra fields and the booking row. Without rows the
	 * drawer stays locked closed and the home button goes back.
	 */
	private void setExtraDrawer() {
		// Row order: the address first, then the helper's rows, then the booking row last.
		extraList = new ArrayList<Extra>();
		// The address row opens the map of the leaf when it has a position.
		if (ic.hasExtraFields() && ic.getExtraFields().hasIndirizzo()) {
			// Without a position the address row is still shown, but tapping it triggers no
			// action.
			extraList.add(new Extra(ic.hasPosition() ? Extra.ExtraActionIds.POSITION_ID
					: Extra.ExtraActionIds.NO_ACTION, getString(R.string.address),
					ic.getExtraFields().getIndirizzo(), R.drawable.location_place_light));
		}
		FinalPageActivityHelper.populateExtraList(this, ic, extraList);
		setPrenotazione();

		// All three drawer setups run only when there is at least one row. Otherwise
		// setActionBarDrawerToggle is never called and the drawer cannot be pulled open.
		if (extraList.size() > 0) {
			fpHelper.setMenuAdapter(new ExtraAdapter(this, R.layout.extra_item, extraList));
			fpHelper.initDrawerOnItemClickListener();
			fpHelper.setActionBarDrawerToggle();
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The SHARE ordinal doubles as the menu item id, and onOptionsItemSelected matches the
		// item by that same ordinal.
		menu.add(Menu.FIRST, Extra.ExtraActionIds.SHARE.ordinal(), Menu.NONE, getString(R.string.share))
				.setIcon(R.drawable.condividi_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// With a drawer toggle, the home button opens or closes the drawer instead of leaving
			// the page.
			if (fpHelper.getDrawerToggle() != null) {
				fpHelper.animateDrawer();
			} else {
				onBackPressed();
			}
		} else if (item.getItemId() == Extra.ExtraActionIds.SHARE.ordinal()) {
			fpHelper.share();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.sx_to_dx, R.anim.enter_exit);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after the restore makes the toggle's indicator match whether the drawer is open.
		if (fpHelper.getDrawerToggle() != null)
			fpHelper.getDrawerToggle().syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (fpHelper.getDrawerToggle() != null)
			fpHelper.getDrawerToggle().onConfigurationChanged(newConfig);
	}

	/*
	 * ContentManager: the values of the leaf, or null where it has none
	 */

	@Override
	public String setTitle() {
		return ic.getTitle();
	}

	@Override
	public String setSubtitle() {
		return ic.getSubtitle();
	}

	@Override
	public String setContent() {
		return ic.getDescription();
	}

	@Override
	public String setPhone() {
		return ic.hasExtraFields() && ic.getExtraFields().hasTelefono() ? ic.getExtraFields().getTelefono() : null;
	}

	@Override
	public String setMail() {
		return ic.hasExtraFields() && ic.getExtraFields().hasEmail() ? ic.getExtraFields().getEmail() : null;
	}

	@Override
	public String setWebSite() {
		return ic.hasExtraFields() && ic.getExtraFields().hasSitoWeb() ? ic.getExtraFields().getSitoWeb() : null;
	}

	@Override
	public String setDistance() {
		return Utilities.calculateDistance(this, ic.getExtraFields());
	}

	@Override
	public String setFasciaPrezzo() {
		if (ic.hasExtraFields() && ic.getExtraFields().hasFasciaPrezzo())
			return Utilities.formatFasciaPrezzo(this, ic.getExtraFields().getFasciaPrezzo());
		return null;
	}

	/**
	 * Adds the booking row to the drawer list; its url opens in the browser.
	 */
	@Override
	public void setPrenotazione() {
		// setExtraDrawer calls this after the helper rows, so booking is the last drawer row. A
		// second call would add a second booking row.
		if (ic.hasExtraFields() && ic.getExtraFields().hasPrenota()) {
			extraList.add(new Extra(Extra.ExtraActionIds.PRENOTAZIONIWEB, getString(R.string.booking),
					ic.getExtraFields().getPrenotaURL(), R.drawable.altro));
		}
	}

	/**
	 * The content opens on its own page, with the leaf's sources.
	 */
	@Override
	public void onContentClick(View view) {
		Log.d(TAG, "onContentClick");
		Intent content = new Intent(this, LeafContentActivity.class);
		content.putExtra(LeafContentActivity.TITLE_EXTRA, ic.getTitle());
		content.putExtra(LeafContentActivity.SUBTITLE_EXTRA, ic.getSubtitle());
		content.putExtra(LeafContentActivity.CONTENT_EXTRA, ic.getDescription());
		// The sources are copied into an ArrayList because putParcelableArrayListExtra accepts
		// only that type.
		if (ic.hasSources())
			content.putParcelableArrayListExtra(LeafContentActivity.SOURCES_EXTRA, new ArrayList<Source>(ic.getSources()));
		// The color is passed on unchanged, including 0.
		content.putExtra(LeafContentActivity.COLOR_EXTRA, ic.getColor());
		startActivity(content);
	}

	@Override
	public void onPhoneClick(View view) {
		// The number comes from setPhone, so it is null when the leaf has none.
		fpHelper.onPhoneOptionClick(setPhone());
	}

	@Override
	public boolean onMailClick(View view) {
		fpHelper.onMailOptionClick();
		return true;
	}

	@Override
	public boolean onPhotogalleryClick(View view) {
		fpHelper.onPhotogalleryOptionClick(this, ic);
		return true;
	}

	@Override
	public boolean onWebSiteClick(View v) {
		fpHelper.onSiteOptionClick(setWebSite());
		return true;
	}

	@Override
	public String[] setPhotogallery() {
		return ic.hasExtraFields() && ic.getExtraFields().hasPhotogallery() ? ic.getExtraFields().getPhotogallery() : null;
	}

	@Override
	public ItemChildren getItemChildren() {
		return ic;
	}

	@Override
	public String getLocalTipUser() {
		return ic.hasLocal_tip_user() ? ic.getLocal_tip_user() : null;
	}

	@Override
	public String getLocalTipAvatar() {
		return ic.hasLocal_tip_avatar() ? ic.getLocal_tip_avatar() : null;
	}

	@Override
	public String getLocalTipContent() {
		return ic.hasLocal_tip_content() ? ic.getLocal_tip_content() : null;
	}

	@Override
	public short setStato(View v) {
		// The view is not used; the status comes from the leaf alone.
		return ic.getStatus(this);
	}

	@Override
	public String setNextOpeningHours(View tODView) {
		// getStatus, called just before for the same view, fills the next opening hour.
		return ic.getNextOpeningHour();
	}
}
