/*
 * An activity for walking a category tree: a route list of integer ids records the path from the
 * root to the node being shown, and is restored from saved state or the launching intent. onStart
 * builds a NavigationActivityHelper for the drawer and loads the drawer items in a background
 * task, then wires the adapter, click listener and toggle. Fragments call back through the
 * TreeNavigator methods to push and pop route entries, and through onListChanged, which refreshes
 * the map points, the child-count badge and the action bar for the node at the top of the route.
 * Back presses first raise a lowered list, then step back to the previous node, and finish the
 * activity only when the route holds a single entry. On landscape tablets a sidebar fragment is
 * loaded, and the swipe callbacks slide the content frame over it.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.calteren.wamiAPP.CustomUI.MenuExpandedListView;
import com.calteren.wamiAPP.CustomUI.NavigationOverscrollListView;
import com.calteren.wamiAPP.adapter.MenuDrawerAdapter;
import com.calteren.wamiAPP.fragments.NavigationFragment;
import com.calteren.wamiAPP.fragments.SideBarFragment;
import com.calteren.wamiAPP.helper.NavigationActivityHelper;
import com.calteren.wamiAPP.interfaces.MapManager;
import com.calteren.wamiAPP.interfaces.NavigationListControls;
import com.calteren.wamiAPP.interfaces.NavigationMapControls;
import com.calteren.wamiAPP.interfaces.OnDrawerLayoutSwipeListener;
import com.calteren.wamiAPP.interfaces.SherlockFragmentActivityOfflineMapAbs;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.GeoPoint;

/**
 * Navigation between layouts activity
 */
public class NavigationActivity extends SherlockFragmentActivityOfflineMapAbs implements TreeNavigator, MapManager, OnDrawerLayoutSwipeListener {
  /**
   * List size cached by the first onMapClick and shared by every instance because it is static;
   * zero means not yet measured.
   */
  public static int listHeight = 0;
  public static int listWidth = 0;
  /**
   * Used both as the id passed to ItemChildren.getChildren for the drawer items and as the menu
   * item id that toggles the drawer in onOptionsItemSelected.
   */
  private static final int DRAWER_LIST_ID = 1;

  /**
   * Activity classes for a further branch, a leaf and several points; onCreate sets them, and the
   * protected setters let a subclass replace them.
   */
  private Class<?> navigationActivityClass;
  private Class<?> leafActivityClass;
  private Class<?> multiPointClass;

  private static final String TAG = "NavigationActivity";
  private static final String ROUTE = "route";
  /**
   * Node ids from the root down; the last element is the current node returned by
   * getCurrentPosition. It must be non-null after onCreate, which calls toString on it.
   */
  protected ArrayList<Integer> route;

  protected NavigationActivityHelper naviHelper;

  /**
   * Last colour applied to the action bar; an item whose colour is 0 never changes it.
   */
  private int categoryColor = 0;

  private boolean isForTablet = false; // Device is tablet (also if it is in portrait)
  protected boolean isTabletLandscape = false;

  @Override
  @SuppressLint("InlinedApi")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Saved state wins over the intent extra, so a recreated activity keeps the pushes and pops
    // made since launch rather than the route it was started with.
    if (savedInstanceState != null) {
      route = savedInstanceState.getIntegerArrayList(ROUTE);
    } else {
      route = getIntent().getIntegerArrayListExtra(ROUTE);
    }

    // requestFeature has to come before setContentView, which is why it runs here.
    if (Build.VERSION.SDK_INT >= 11) {
      getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    }

    Log.d(TAG, "====================" + route.toString() + "=====================");
    setContentView(R.layout.navigation_activity);

    isForTablet = ScreenUtils.isTablet(this); //Controllo tipologia device

    // The layout tag "tablet-land" marks the landscape tablet layout. If drawer_layout is absent,
    // getTag throws a NullPointerException that is caught, leaving isTabletLandscape false.
    try {
      String fragmentSideBar = (String) findViewById(R.id.drawer_layout).getTag();
      if(fragmentSideBar != null && fragmentSideBar.equals("tablet-land")) {
        isTabletLandscape = true;
      }
    } catch (NullPointerException npe) {
    }

    Utilities.configureActionBar(this, getIntent().getStringExtra("title"));

    setNavigationActivityClass(NavigationActivity.class);
    setLeafActivityClass(FinalPageActivity.class);
    setMultiPointClass(CustomMapActivity.class);
  }

  @Override
  protected void onStart() {

    super.onStart();
    // Both drawer views must already be inflated, so the helper is built here rather than in
    // onCreate.
    naviHelper = new NavigationActivityHelper(this, (DrawerLayout) findViewById(R.id.drawer_layout), (MenuExpandedListView) findViewById(R.id.left_drawer));

    //Drawer menu items are loaded off the main thread to avoid blocking the UI
    new AsyncTask<OnDrawerLayoutSwipeListener, Void, ArrayList<ItemChildren>> () {
      // Holds the activity passed to execute so onPostExecute, which runs later, can hand it to
      // the helper.
      OnDrawerLayoutSwipeListener onDrawerLayoutSwipeListener;
      @Override
      protected ArrayList<ItemChildren> doInBackground(OnDrawerLayoutSwipeListener... listener) {
        onDrawerLayoutSwipeListener = listener[0];
        // Runs on a worker thread; only the data lookup happens here, and all view work waits for
        // onPostExecute.
        ArrayList<ItemChildren> itemChildrens = (ArrayList<ItemChildren>) ItemChildren.getChildren(getBaseContext(), DRAWER_LIST_ID);
        return itemChildrens;
      }

      @Override
      protected void onPostExecute(ArrayList<ItemChildren> result) {
        super.onPostExecute(result);

        // onPostExecute runs on the UI thread, so the adapter, click listener and toggle can be
        // set here.
        naviHelper.setMenuAdapter(new MenuDrawerAdapter(getBaseContext(), R.layout.drawer_menu_item, result));
        naviHelper.initDrawerOnItemClickListener();
        // Only the landscape tablet layout loads the sidebar and gets the swipe listener that
        // drives onOpenSwipe and onCloseSwipe.
        if (isTabletLandscape) {
          ((SideBarFragment) getSupportFragmentManager().findFragmentById(R.id.sidebar_fragment)).load();
          naviHelper.setOnDrawerLayoutSwipe(onDrawerLayoutSwipeListener);

        }
        naviHelper.setActionBarDrawerToggle();
      }
    }.execute(this);
  }

  @SuppressWarnings("deprecation")
  private void configureActionBar() {
    Log.e(TAG, "ConfigureActionBar");
    final WeakReference<NavigationListControls> nf = new WeakReference<NavigationListControls>(retrieveNavigationControls());

    // The action bar always reflects the node at the top of the route.
    final ItemChildren item = ItemChildren.getItemChildren(this, getCurrentPosition());
    final WeakReference<ItemChildren> ic = new WeakReference<ItemChildren>(item);

    //ActionBar customization if there is category color moment.
    if (item.getColor() != 0 && item.getColor() != categoryColor) {
      //Applies the category color if it differs from the current one
      categoryColor = item.getColor();
      // Rebuilding the colour from its red, green and blue parts drops the alpha, so the bar is
      // opaque: 0x80FF0000 becomes 0xFFFF0000.
      int p = item.getColor();
      ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));

      getSupportActionBar().setBackgroundDrawable(c);
    }


    // A null or empty title leaves the previous text in place; the custom view must contain
    // R.id.title.
    String title = item.getLabelTitle();

    //Check if we have a title
    if (title != null && title.length() > 0) {
      TextView t = ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title));
      t.setText(item.getLabelTitle());
      t.invalidate();

    }

    // Ends with the built-in title hidden, so only the custom view's title shows.
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    ic.clear();
    nf.clear();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.search_menu, menu);

    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    searchView.setFocusable(true);
    searchView.setFocusableInTouchMode(false);
    searchView.setIconified(true);
    searchView.setSubmitButtonEnabled(false);
    searchView.setQueryHint(getString(R.string.search_hint));
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(final String query) {

        // A submitted query opens SearchActivity with the text in the "query" extra; returning
        // true marks the submit as handled.
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        intent.putExtra("query", query);

        startActivity(intent);

        return true;

      }

      @Override
      public boolean onQueryTextChange(final String newText) {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
      }
    });

    InputMethodManager inputManager =(InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
    // HIDE_IMPLICIT_ONLY closes the keyboard only if it was not opened explicitly by the user.
    inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);


    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onSearchRequested() {

    final Bundle appData = new Bundle();
    // Starts a local search with no initial query, nothing preselected and an empty app-data
    // bundle.
    startSearch(null, false, appData, false);
    return super.onSearchRequested();

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Stored as a Serializable ArrayList; onCreate reads it back with getIntegerArrayList.
    outState.putSerializable(ROUTE, this.route);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any other item id is still reported as consumed, because the method always returns true.
    switch (item.getItemId()) {
      case DRAWER_LIST_ID:
        naviHelper.animateDrawer();
        break;

      case android.R.id.home:
        onBackPressed();
        break;
    }
    return true;

  }

  @Override
  public void onBackPressed(){

    // Order matters: a lowered list is raised first, a route at its root finishes the activity,
    // and otherwise the list fragment steps back one level.
    if(NavigationActivityHelper.listDown) {
      NavigationFragment navigationFragment = ((NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment));
      if(navigationFragment != null) {
        NavigationOverscrollListView nolv  =(NavigationOverscrollListView) navigationFragment.getListView();
        if(nolv != null) naviHelper.animateUp(nolv);
      }

    } else if(isEmptied()) {
      // finish is called as well as the default back handling.
      super.onBackPressed();
      finish();


    } else {
      // non stiamo alla fine
      final NavigationListControls navi = retrieveNavigationControls();
      navi.returnToPrevious();

    }

  }

  @Override
  protected void registerNotificationParams(){

    // Takes the current node, finds the nearest paying leaves in the bounding box by its title,
    // sorts them by distance from the current location and saves the first. With no leaves, only
    // the category is saved.
    ItemChildren current = ItemChildren.getItemChildren(this,getCurrentPosition());

    Log.e(TAG, current.getSubtitle());
    List<ItemChildren> itemChildrens = ItemChildren.getNearestLeavesItemChildrenInBBOX(this, ItemChildren.LeafType.PAYING,current.getTitle());

    /** GET BEST LEAF AND SAVES IT **/
    ItemChildren.orderItemChildrenByPosition(itemChildrens, new LocationFinder(this).getLocation());

    /** SAVES LAST CATEGORY VIEWED **/
    LocalizedNotificationManager.saveLastViewedCategory(this, current.getSubtitle(), current.getId());

    /** SAVES LEAF WITH BEST POSITION **/
    if (itemChildrens.size() > 0) LocalizedNotificationManager.saveNotificationLeaf(this, itemChildrens.get(0).getId());
  }

  /**
   * Imposta l'header trasparente della lista, il numero di figli e il filtro
   */
  private void setupHeader() {
    // On phones a transparent header is added to the list so taps on the space above it reach the
    // map listener; cmf must then be non-null.
    NavigationMapControls cmf = (NavigationMapControls) getSupportFragmentManager().findFragmentById(R.id.map_fragment);

    if (!isForTablet) {
       ListView lista = (ListView) findViewById(android.R.id.list);

       final FrameLayout frame = new FrameLayout(this);
       final WeakReference<FrameLayout> r = new WeakReference<FrameLayout>(frame);

       // With a non-null root, inflate attaches the layout and returns the root, so header is the
       // FrameLayout itself.
       final View header = getLayoutInflater().inflate(R.layout.transparent_header, frame);
       final WeakReference<View> invisibleHeader = new WeakReference<View>(header);

       header.setOnClickListener(cmf.getMapListener());

       // As a header view it occupies list position 0, shifting item positions by one.
       lista.addHeaderView(header);
       r.clear();
       invisibleHeader.clear();
     }

    // The badge and filter are set up on every device, tablet or not.
    setChildrenNumberIcon();
    setFilter();
  }


  /**
   * Setta l'icona per far apparire il dialog del filtraggio dei risultati
   */
  private void setFilter() {
    // Layouts without a filter button get no listener.
    final WeakReference<Button> filter = new WeakReference<Button>((Button) findViewById(R.id.filter_icon));
    if(filter.get() != null) {
      filter.get().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.d(TAG, "cliccato filtra");
          Utilities.performHapticFeedBack(getBaseContext(), v);
          // The controls fragment is looked up at click time, so a fragment swapped after setup is
          // still found.
          final WeakReference<NavigationListControls> nf = new WeakReference<NavigationListControls>(retrieveNavigationControls());
            if (nf.get() != null) {
              Log.d(TAG , "mostro il filtro");
              nf.get().showOrderDialog();
            }
            nf.clear();
          }
      });
    }
    filter.clear();
  }

  /**
   * setta l'icona col numero di ogetti figli
   */
  private void setChildrenNumberIcon() {
    final WeakReference<TextView> childrenNumber = new WeakReference<TextView>((TextView) findViewById(R.id.children_number));
    if (childrenNumber.get() != null) {
      WeakReference<NavigationListControls> nf = new WeakReference<NavigationListControls>(retrieveNavigationControls());
      // Shows the number of children as text, e.g. 12 children gives "12"; the controls fragment
      // is assumed present whenever the badge exists.
      childrenNumber.get().setText(new StringBuilder().append(nf.get().getItemChildrens().size()).toString());
      nf.clear();
    }
    childrenNumber.clear();
  }

  @Override
  public boolean isEmptied() {
    // True when only the root id is left, which makes back finish the activity.
    return route.size() == 1 ? true : false;
  }

  @Override
  public TreeNavigator getNavigator() {
    return this;
  }

  @Override
  public boolean addToRoute(Integer child) {
    return route.add(child);
  }

  @Override
  public boolean removeAll() {
    // Removing the list from itself empties it; returns true only if it held something.
    return route.removeAll(route);
  }

  /**
   * The int overload removes by index and returns the removed id.
   */
  @Override
  public Integer removeFromRoute(int position) {
    return route.remove(position);
  }

  /**
   * The Integer overload removes the first element equal to the value, not the one at that index.
   */
  @Override
  public boolean removeFromRoute(Integer child) {
    return route.remove(child);
  }

  @Override
  public int getCurrentPosition() {
    // Throws IndexOutOfBoundsException on an empty route.
    return route.get(route.size() - 1);
  }

  @Override
  public boolean pop() {
    // Removes the last id; true unless that element was null. An empty route throws.
    return (route.remove(route.size() - 1) != null);
  }

  @Override
  public void onListChanged() {
    Log.e(TAG, "onListChanged");
    // Map points, badge and action bar are refreshed in that order for the new current node.
    mapPointsChanged();
    setChildrenNumberIcon();
    configureActionBar();
 }

  @Override
  public boolean hasLinkedMarker() {
    return false;
  }

  @Override
  public ArrayList<ItemChildren> getPointList() {
    // The map shows exactly the items of the list fragment.
    return retrieveNavigationControls().getItemChildrens();
  }

  @Override
  public boolean showMapIconOnActionBar() {
    return false;
  }

  @Override
  public void mapPointsChanged() {
    Log.e(TAG, "onMapPointsChanged");
    ((NavigationMapControls)getSupportFragmentManager().findFragmentById(R.id.map_fragment)).notifyMapDataChanged();
  }

  @Override public void openMapAndFocusMarker(GeoPoint geopoint, ItemChildren itemChildren) {
    // Maps are not opened from NavigationActivity
  }

  @Override
  public void onMapClick(View view) {
    final NavigationOverscrollListView nolv  =(NavigationOverscrollListView) (((NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment)).getListView());
    // Measured only on the first click; later clicks reuse the cached size, e.g. a list first
    // measured at 800 px tall keeps 800 even after a layout change.
    listHeight = listHeight==0?nolv.getHeight():listHeight;
    listWidth = listWidth==0?nolv.getWidth():listWidth;
    // The list is slid down by its cached height to uncover the map.
    naviHelper.animateDown(nolv,listHeight);
  }

  public NavigationActivityHelper getNavigationActivityHelper() {
    return naviHelper;
  }

  @Override
  public boolean setRoute(ArrayList<Integer> route) {
    // Stores the given list itself, so later changes made by the caller show up in the route.
    this.route = route;
    return true;
  }

  @Override
  public ArrayList<Integer> getRoute() {
    return route;
  }

  protected Class<?> getNavigationActivityClass() {
    return navigationActivityClass;
  }

  protected void setNavigationActivityClass(Class<?> navigationActivityClass) {
    this.navigationActivityClass = navigationActivityClass;
  }

  protected Class<?> getMultiPointClass() {
    return multiPointClass;
  }

  protected void setMultiPointClass(Class<?> multiPointClass) {
    this.multiPointClass = multiPointClass;
  }

  public Class<?> getLeafActivityClass() {
    return leafActivityClass;
  }

  protected void setLeafActivityClass(Class<?> leafActivityClass) {
    this.leafActivityClass = leafActivityClass;
  }

  @Override
  public void onListSetup(AbsListView listView) {
    setupHeader();
  }

  public NavigationListControls retrieveNavigationControls() {


    NavigationListControls nlc;

    // Uses isTablet rather than isTabletLandscape, so portrait tablets use the grid fragment too;
    // returns null if that fragment is absent.
    if (ScreenUtils.isTablet(this)) {
      nlc = (NavigationListControls) getSupportFragmentManager().findFragmentById(R.id.navigation_grid_fragment);
    } else {
      nlc = (NavigationListControls) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
    }

    return nlc;
  }

  @Override
  public void onOpenSwipe() {
    // Slides the content frame left by the sidebar width over 300 ms; fillAfter keeps it there,
    // and the sidebar is hidden when the animation ends.
    Animation ani = new TranslateAnimation(0, -(findViewById(R.id.sidebar).getWidth()), 0, 0);
    ani.setDuration(300);
    ani.setFillAfter(true);
    ani.setInterpolator(new AccelerateDecelerateInterpolator());
    findViewById(R.id.content_frame).startAnimation(ani);
    ani.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        findViewById(R.id.sidebar).setVisibility(View.INVISIBLE);
      }
    });
  }

  @Override
  public void onCloseSwipe(){
    // The sidebar is shown first, then the content slides from minus its width back to 0; without
    // fillAfter the frame ends at its laid-out position.
    findViewById(R.id.sidebar).setVisibility(View.VISIBLE);
    Animation ani = new TranslateAnimation(-(findViewById(R.id.sidebar).getWidth()), 0, 0, 0);
    ani.setDuration(300);
    ani.setInterpolator(new AccelerateDecelerateInterpolator());
    findViewById(R.id.content_frame).startAnimation(ani);
  }
}
