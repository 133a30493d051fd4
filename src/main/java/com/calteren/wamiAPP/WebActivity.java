/*
 * Shows the content page for one item passed in through the launching Intent. A web fragment fills
 * the body area, an optional side drawer lists the item's extra fields, and the action bar offers
 * share, directions and phone actions. onCreate reads the item, sets up Google Analytics when
 * debug is off, inflates the layout, wires the drawer toggle and then fills or removes the drawer;
 * onStart reports the page view. Drawer taps and action bar items are resolved to ExtraActionIds
 * values and passed to FinalPageActivityHelper or to local handlers. Action bar item ids are
 * ExtraActionIds ordinals, which onOptionsItemSelected turns back into enum values, so both sides
 * must keep that encoding.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calteren.wamiAPP.adapter.Extra;
import com.calteren.wamiAPP.adapter.Extra.ExtraActionIds;
import com.calteren.wamiAPP.adapter.ExtraAdapter;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.helper.FinalPageActivityHelper;
import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.listeners.ListenerShareFacebook;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

import settings.General;

/**
 * Implements ListenerShareFacebook so the Facebook share flow can report its outcome through
 * onShareFacebookSuccess and onShareFacebookFailure.
 */
public class WebActivity extends SherlockFragmentActivity implements
        ListenerShareFacebook {

    // classe utilizzata per gestire i percorsi interni alla WebView
    private Class<?> webClass = WebActivity.class;
    // classe esterna utilizzata per gestire percorsi esterni all'applicazione
    private Class<?> externalWebClass = WebExternalActivity.class;

    // tag per log di debug
    protected static final String TAG = "WebActivity";

    /**
     * Carries out most extra-field actions (phone, site, mail, position, social links, bookings,
     * attachments, share) for both the drawer and the action bar.
     */
    private FinalPageActivityHelper waHelper;
    private ListView drawer;
    /**
     * Backs the drawer adapter. A tapped drawer position is used directly as an index into this
     * list, so the adapter and this list must hold the same entries in the same order.
     */
    private ArrayList<Extra> extraList;
    /**
     * Absolute image URLs, built only when the photogallery drawer entry is tapped; null before
     * that.
     */
    private ArrayList<String> photolist;
    protected String title;
    protected String webPage;
    /**
     * The item this page shows, read from the "itemChildren" extra. Nearly every method
     * dereferences it, so the launching Intent must always supply it.
     */
    protected ItemChildren ic;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /** Oggetto per conteggio utenti */
    protected Tracker tracker;

    /**
     * Assigned only when debug is off, like tracker; both stay null in debug mode.
     */
    protected GoogleAnalytics gAn;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // recupero il parcelable passato dell'activity chiamante e imposto il
        // titolo della webview
        ic = this.getIntent().getParcelableExtra("itemChildren");

        // ic is dereferenced here, so a missing "itemChildren" extra fails at once with a
        // NullPointerException.
        Log.d("ITEM", ic.toString());

        title = ic.getTitle();

        waHelper = new FinalPageActivityHelper(this, drawerLayout, drawer,
                ic);

        // Analytics is set up only when debug is off.
        if (!((General) getApplication()).isDebugOn()) {
            // otteniamo l'oggetto GoogleAnalytics
            gAn = GoogleAnalytics.getInstance(this);

            // limitiamo il logging ai warning
            gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);

            // inizializziamo il Tracker
            tracker = gAn.getTracker(((General) getApplication()).getTrackingID());
            // requestFeature is only accepted before content is set, which is why this block runs
            // ahead of setContentView below. It applies only when debug is off and on API level 11
            // or higher.
            if (Build.VERSION.SDK_INT >= 11) {

                // rendiamo controllabile l'athbar
                getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            }
        }

        setContentView(R.layout.webactivity_layout);

        // Puts WebFragment into R.id.body; the photogallery branch later replaces the fragment in
        // this same container.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.body, Fragment.instantiate(this,
                "com.calteren.wamiAPP.fragments.WebFragment"));
        tx.commit();

        // drawer must be looked up before setExtraDrawer runs, because that method reads the
        // drawer's parent and adapter.
        drawer = (ListView) findViewById(R.id.left_drawer);

        // Reading through the getter and storing the result back means a subclass that overrides
        // getWebClass has its class saved in the field; in this class the value does not change.
        // The same holds for the external class below.
        Class<?> wClass = this.getWebClass();
        this.setWebClass(wClass);

        Class<?> eClass = this.getExternalWebClass();
        this.setExternalWebClass(eClass);

        // Creates drawerToggle and assigns drawerLayout; onPostCreate and onConfigurationChanged
        // call drawerToggle, and the drawer click handler uses drawerLayout.
        this.setActionBarDrawerToggle();

        Utilities.configureActionBar(this, title);

        setExtraDrawer();

    }

    /**
     * Imposta il toggle della drawer nell'ActionBar
     */
    private void setActionBarDrawerToggle() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The same other_info string serves as both the open and the close description; the
        // overridden callbacks only forward to the superclass.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer,
                R.string.other_info, R.string.other_info) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {

                super.onDrawerClosed(view);

            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

            }
        };

        // set the custom drawer toggle
        drawerLayout.setDrawerListener(drawerToggle);

    }

    /**
     * Popola la drawer con i campi extra, o la rimuove se non ce ne sono
     */
    private void setExtraDrawer() {

        // parent is the view that holds the drawer list; it is used to detach the list when there
        // is nothing to show.
        ViewGroup parent = null;
        parent = (ViewGroup) drawer.getParent();

        // popolamento extra
        if (ic.hasExtraFields()) {

            extraList = new ArrayList<Extra>();
            FinalPageActivityHelper.populateExtraList(this, ic, extraList);

            // populateExtraList can add nothing even when the item has extra fields, so the size
            // is checked again; zero entries removes the drawer just like the no-extras case.
            if (extraList.size() > 0) {
                ExtraAdapter extraAdp = new ExtraAdapter(this,
                        R.layout.extra_item, extraList);
                drawer.setAdapter(extraAdp);

                setItemExtraClickListener();
            } else {
                parent.removeView(drawer);
            }
        } else {
            parent.removeView(drawer);

        }

    }

    /**
     * Serve per impostare le opzioni della drawer dell'extra
     */
    protected void setItemExtraClickListener() {
        drawer.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Log.d(TAG, "onItemClick");

                // Gives haptic feedback on the tapped list before the action runs.
                Utilities.performHapticFeedBack(getBaseContext(), parent);

                // The adapter was built from extraList, so position indexes the same entry.
                Extra extra = extraList.get(position);

                switch (extra.getAction()) {
                case POSITION_ID:
                    waHelper.onPositionOptionClick();
                    break;
                case SITE_ID:
                    waHelper.onSiteOptionClick(extra.getText());
                    break;
                case EMAIL_ID:
                    waHelper.onMailOptionClick();
                    break;
                case PHONE_ID:
                    waHelper.onPhoneOptionClick(extra.getText());
                    break;
                case PHOTOGALLERY_ID:

                    // Each gallery entry is a relative path; the base URL from General is put in
                    // front, so an entry "a.jpg" becomes that base URL followed by "a.jpg".
                    String[] photos = ic.getExtraFields().getPhotogallery();
                    photolist = new ArrayList<String>();
                    for (String s : photos) {

                        photolist.add(((General) getApplication()).getGalleryImageURL()
                                + s);
                    }
                    // The gallery is not shown at once: this listener swaps the body to
                    // PhotoGalleryFragment when the drawer finishes closing, which the closeDrawer
                    // call at the end of this handler triggers. setDrawerListener holds a single
                    // listener, so this one takes the place of drawerToggle.
                    drawerLayout
                            .setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                public void onDrawerClosed(View drawerView) {

                                    // alla chiusura della drawer mostriamo
                                    // la photogallery
                                    super.onDrawerClosed(drawerView);

                                    FragmentTransaction tx = getSupportFragmentManager()
                                            .beginTransaction();
                                    tx.replace(
                                            R.id.body,
                                            Fragment.instantiate(
                                                    WebActivity.this,
                                                    "com.calteren.wamiAPP.fragments.PhotoGalleryFragment"));
                                    tx.commit();
                                }

                            });

                    break;
                case SHARE:
                    onShareOptionClick();
                    break;
                case NO_ACTION:
                    break;
                case DIRECTIONS:
                    onDirectionOptionClick();
                    break;
                case LINK_FACEBOOK:
                    waHelper.onFacebookOptionClick(extra.getText());
                    break;
                case LINK_TWITTER:
                    waHelper.onTwitterOptionClick(extra.getText());
                    break;
                // Phone bookings go through the same handler as the phone entry, using the entry
                // text as the number.
                case PRENOTAZIONI:
                    waHelper.onPhoneOptionClick(extra.getText());
                    break;
                case PRENOTAZIONIWEB:
                    waHelper.onPrenotazioniWebOptionClick(WebActivity.this,
                            extra.getText());
                    break;
                case ALLEGATO:
                    waHelper.onAllegatoOptionClick(extra.getText());
                    break;
                default:
                    break;

                }

                // Every tapped entry closes the drawer, NO_ACTION entries included.
                drawerLayout.closeDrawer(drawer);

            }
        });

    }

    /**
     * Viene inviata l'analisi del traffico al contatore WAMI e a Google Analytics
     */
    @Override
    protected void onStart() {

        super.onStart();
        try {
            // Reporting happens only outside debug mode, matching onCreate, where tracker is
            // created only then. A null title or application state here ends in the catch below,
            // which logs and goes on.
            if (!((General) getApplication()).isDebugOn()) {

                // An empty title sends nothing to either tracker.
                if (title.length() > 0) {
                    // inviamo il titolo della pagina al contatore di WAMI
                    WamiAnalytics.WamiTracker wamiTracker = WamiAnalytics.getInstance(this,
                            ((General) getApplication()).getWamiID());
                    // The WAMI counter gets the page title together with the item id and root
                    // name.
                    wamiTracker.send(title, ic.getId(), ic.getRootName());

                    Log.w(TAG, "invio al tracker: " + title);
                    // "&cd" sets the screen name, so the app view hit sent next is recorded under
                    // this page title.
                    tracker.set("&cd", title);
                    tracker.send(MapBuilder.createAppView().build());
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "debug status not found...");
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the built menu visible.
        createMenu(menu);
        return true;

    }
        
    // va sempre a false per differenziare la selezioe long press ma non far comparire il menu
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        // A long press on the menu key skips the superclass and returns false; every other key
        // keeps the default long-press handling.
        boolean result = false;
        
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.d(TAG, "menu botton long pressed");

        } else {

            result = super.onKeyLongPress(keyCode, event);
        }

        return result;

    }



    /**
     * crea il menu dinamicamente in base al json
     */
    @SuppressLint("NewApi")
    protected void createMenu(Menu menu) {

        // Item ids are enum ordinals so onOptionsItemSelected can map them back with
        // ExtraActionIds.values(); adding SHARE with SHARE.ordinal() makes values()[id] give SHARE
        // again. Share is added whatever the item's extra fields are.
        menu.add(Menu.FIRST, ExtraActionIds.SHARE.ordinal(), Menu.NONE,
                getString(R.string.share)).setIcon(R.drawable.condividi_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (ic.hasExtraFields()) {

            ExtraFields extraFields = ic.getExtraFields();
            // Directions need both street and locality, because onDirectionOptionClick builds its
            // query from both.
            if (extraFields.hasIndirizzo() && extraFields.hasLocalita()) {

                menu.add(Menu.FIRST, ExtraActionIds.DIRECTIONS.ordinal(),
                        Menu.NONE, getString(R.string.directions)).setIcon(R.drawable.directions).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (extraFields.hasTelefono()) {

                // The phone number itself serves as the item title.
                menu.add(Menu.FIRST, ExtraActionIds.PHONE_ID.ordinal(),
                        Menu.NONE, extraFields.getTelefono()).setIcon(R.drawable.telefono_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }

    /**
     * set the localitaMenuItem
     * 
     * @param subMenu
     */
    protected void setLocalitaMenuItem(Menu subMenu) {

        if (ic.hasExtraFields()) {

            ExtraFields ef = ic.getExtraFields();
            if (ef.hasLocalita()) {

                // Locality is added as a disabled NO_ACTION item, so it only shows information.
                subMenu.add(Menu.FIRST, ExtraActionIds.NO_ACTION.ordinal(),
                        Menu.NONE, ef.getLocalita()).setIcon(
                        android.R.drawable.ic_menu_myplaces).setEnabled(false);

            }
        }
    }

    /**
     * setta il menu di selezione indirizzo
     * 
     * @param subMenu
     */
    protected void setAddressMenuItem(Menu subMenu) {

        if (ic.hasExtraFields()) {

            ExtraFields ef = ic.getExtraFields();
            if (ef.hasIndirizzo()) {

                // With a known position the address can be tapped (POSITION_ID); without one it
                // appears disabled under NO_ACTION.
                if (ic.hasPosition()) {

                    subMenu.add(Menu.FIRST, ExtraActionIds.POSITION_ID.ordinal(),
                            Menu.NONE, ef.getIndirizzo()).setIcon(
                            android.R.drawable.ic_menu_mapmode);
                } else {
                    subMenu.add(Menu.FIRST, ExtraActionIds.NO_ACTION.ordinal(),
                            Menu.NONE, ef.getIndirizzo()).setIcon(
                            android.R.drawable.ic_menu_mapmode).setEnabled(
                            false);
                }

            }
        }
    }

    protected void setAperturaMenuItem(Menu subMenu) {

        if (ic.hasExtraFields()) {
        }
    }

    @SuppressLint("NewApi")
    protected void setPhoneMenuItem(Menu subMenu) {

        if (ic.hasExtraFields()) {

            ExtraFields ef = ic.getExtraFields();
            if (ef.hasTelefono()) {

                // Builds the same phone item as createMenu, with the number as the title.
                subMenu.add(Menu.FIRST, ExtraActionIds.PHONE_ID.ordinal(),
                        Menu.NONE, ef.getTelefono()).setIcon(
                        R.drawable.telefono_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }

    protected void setSitoMenuItem(Menu subMenu) {

        if (ic.hasExtraFields()) {

            ExtraFields ef = ic.getExtraFields();
            if (ef.hasSitoWeb()) {

                // The website address is the title and SITE_ID the item id.
                subMenu.add(Menu.FIRST, ExtraActionIds.SITE_ID.ordinal(),
                        Menu.NONE, ef.getSitoWeb()).setIcon(
                        android.R.drawable.ic_input_get);
            }
        }
    }

    protected void setMailMenuItem(Menu subMenu) {

        if (ic.hasExtraFields()) {

            ExtraFields ef = ic.getExtraFields();
            if (ef.hasEmail()) {

                // The email address is the title and EMAIL_ID the item id.
                subMenu.add(Menu.FIRST, ExtraActionIds.EMAIL_ID.ordinal(),
                        Menu.NONE, ef.getEmail()).setIcon(
                        android.R.drawable.ic_menu_send);
            }
        }
    }

    protected void setPhotogalleryMenuItem(Menu subMenu) {

        if (ic.hasExtraFields()) {

            ExtraFields ef = ic.getExtraFields();
            if (ef.hasPhotogallery()) {

                // Uses a fixed gallery label rather than any field value.
                subMenu.add(Menu.FIRST, ExtraActionIds.PHOTOGALLERY_ID.ordinal(),
                        Menu.NONE, getString(R.string.photogallery)).setIcon(
                        android.R.drawable.ic_menu_gallery);
            }
        }
    }

    /**
     * Aggiunge una transizione quando si preme indietro dell'activity
     */
    @Override
    public void onBackPressed() {

        // overridePendingTransition after finish replaces the exit animation of this activity with
        // sx_to_dx and enter_exit.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.sx_to_dx, R.anim.enter_exit);
    }

    /**
     * Serve a recepire i valori ad ogni click degli elementi dell'ActionBar
     */
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

        // The home id is checked first because it is not an ExtraActionIds ordinal, and passing it
        // to values() would index outside the array. Every other item in this menu must use an
        // ordinal id for the same reason.
        if (item.getItemId() == android.R.id.home) {

            if (drawerLayout.isDrawerOpen(drawer)) {
                drawerLayout.closeDrawer(drawer);
            } else {
                drawerLayout.openDrawer(drawer);
            }

        } else {

            // Only PHONE_ID, SHARE and DIRECTIONS act here; any other ordinal falls through to
            // default.
            switch (ExtraActionIds.values()[item.getItemId()]) {

            case PHONE_ID:
                // The number is read from the extra fields, not from the item title.
                waHelper.onPhoneOptionClick(ic.getExtraFields().getTelefono());
                break;
            case SHARE:
                waHelper.share();
                break;
            case DIRECTIONS:
                onDirectionOptionClick();
                break;
            default:
                break;
            }
        }
        // The superclass still runs even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    protected void onShareOptionClick() {
        waHelper.share();
    }



    protected void onDirectionOptionClick() {

        // A street "Via Roma 1" and locality "Milano" give "google.navigation:q=Via Roma 1,
        // Milano"; both values are joined as they are.
        Intent directions = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="
                + ic.getExtraFields().getIndirizzo() + ", "
                + ic.getExtraFields().getLocalita()));
        // startActivity throws ActivityNotFoundException if no installed app handles the
        // navigation URI.
        startActivity(directions);
    }

    protected Class<?> getWebClass() {
        return webClass;
    }

    protected void setWebClass(Class<?> webClass) {
        this.webClass = webClass;
    }

    protected Class<?> getExternalWebClass() {
        return externalWebClass;
    }

    protected void setExternalWebClass(Class<?> externalWebClass) {
        this.externalWebClass = externalWebClass;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * Set by the photogallery branch of the drawer click handler; null until that entry is tapped.
     */
    public ArrayList<String> getPhotolist() {
        return photolist;
    }

    public void setPhotolist(ArrayList<String> photolist) {
        this.photolist = photolist;
    }

    @Override
    public void onShareFacebookSuccess() {

        // Both outcomes go through showErrorToast and differ only in the message string.
        Utilities.showErrorToast(this, R.string.facebook_publish_complete);
        Log.d(TAG, "fb success");
    }

    @Override
    public void onShareFacebookFailure(String error) {

        Utilities.showErrorToast(this, R.string.facebook_publish_error);
        Log.d(TAG, "fb failure");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the active Facebook Session can process results of requests it
        // started.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

    }

}
