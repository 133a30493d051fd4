/*
 * Drives the search screen through Robolectric and reads its result count, list rows, map points
 * and the intents its clicks start. Every test gets its screen from search(), which builds the
 * activity, drains the main looper and lays out the list rows so that the row helpers can read
 * child views. The rows are then read as ItemChildren through rows(), titles() and inRoot(). The
 * rules tests first call loadGuide(), whose activity also serves as the context of their intents,
 * while the first test comes from the home screen started by StartedApp. A clicked intent goes
 * through sent() before its parcelable extras are read.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.CollapsibleActionViewWrapper;
import com.actionbarsherlock.widget.SearchView;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.update.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.models.AbsMapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Search: from the home screen's field, then on the raw guide that the offline update loads,
 * started as the search fields start it (extra "query") or by ACTION_SEARCH. Background tasks run
 * at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Context for the intents built by searchFromAField and the other rules tests; it is set only
	 * by loadGuide, so those tests must call it first.
	 */
	private Activity host;

	/** The raw guide, loaded as the offline update does, for the tests of the rules. */
	private void loadGuide() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		DataManager.retrieveOfflineCategoryJSON(host);
	}

	@Before
	public void runTasksAtOnce() {
		// Makes each AsyncTask run on the calling thread, so a search's background work is done
		// before setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static SearchActivity search(Intent intent) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Delivers what the tasks posted to the main looper, such as their results, before the
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// A Robolectric ListView lays out no rows by itself; populateItems creates the child views
		// that getChildAt returns below.
		shadowOf(list(search)).populateItems();
		return search;
	}

	private SearchActivity searchFromAField(String typed) {
		return search(new Intent(host, SearchActivity.class).putExtra("query", typed));
	}

	private static ListView list(SearchActivity search) {
		return (ListView) search.findViewById(android.R.id.list);
	}

	private static String resultText(SearchActivity search) {
		return ((TextView) search.findViewById(R.id.result_text)).getText().toString();
	}

	/** The text of a row's view, null when the view is hidden. */
	private static String text(SearchActivity search, int row, int id) {
		// Only rows laid out by search() exist as children, so row counts from the top of the
		// list.
		TextView v = (TextView) list(search).getChildAt(row).findViewById(id);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	private static List<ItemChildren> rows(SearchActivity search) {
		List<ItemChildren> rows = new ArrayList<ItemChildren>();
		for (int i = 0; i < list(search).getCount(); i++)
			rows.add((ItemChildren) list(search).getItemAtPosition(i));
		return rows;
	}

	private static List<String> titles(List<ItemChildren> rows) {
		List<String> titles = new ArrayList<String>();
		for (ItemChildren ic : rows)
			titles.add(ic.getTitle());
		return titles;
	}

	private static int inRoot(List<ItemChildren> rows, String root) {
		// Counts rows whose root name equals root; this gives the number in a "Name (n)" header
		// and, since rows are grouped by root, the index where the next root's rows begin.
		int n = 0;
		for (ItemChildren ic : rows)
			n += root.equals(ic.getRootName()) ? 1 : 0;
		return n;
	}

	private static Intent click(SearchActivity search, int row) {
		ListView lv = list(search);
		// Position and id are both the row index.
		lv.performItemClick(lv.getChildAt(row), row, row);
		// Null when the click started nothing.
		return shadowOf(search).getNextStartedActivity();
	}

	/** The intent as the started activity gets it: through a Parcel, as the system hands it on. */
	private static Intent sent(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds before reading; otherwise the read would start after the written data.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return received;
	}

	private static AbsMapView mapView(ViewGroup group) {
		// Depth-first: returns the first AbsMapView under group in child order, or null when there
		// is none.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsMapView)
				return (AbsMapView) child;
			if (child instanceof ViewGroup && mapView((ViewGroup) child) != null)
				return mapView((ViewGroup) child);
		}
		return null;
	}

	@Test
	public void aQueryListsItsLeavesByRootWithTheirMapAndOpensEachByItsType() throws Exception {
		MainActivityCityB home = StartedApp.start();
		// StartedApp.start puts the default executor back when it ends, so the search's tasks must
		// be made synchronous again.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		EditText field = (EditText) home.findViewById(R.id.edt_search_home);
		field.setText("church");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The home field's search action starts the search screen, and its intent is used
		// unchanged.
		Intent typed = shadowOf(home).getNextStartedActivity();
		SearchActivity search = search(typed);

		assertEquals("3 results", resultText(search));
		// A root's header with its count shows only on the root's first row, so row 1, the second
		// Culture result, has it hidden.
		assertEquals("Culture (2)", text(search, 0, R.id.txtSearchRootCategory));
		assertEquals("Ladin Museum", text(search, 0, R.id.itemTitle));
		assertEquals(null, text(search, 1, R.id.txtSearchRootCategory));
		assertEquals("Outdoors (1)", text(search, 2, R.id.txtSearchRootCategory));
		assertEquals("Village walk", text(search, 2, R.id.itemTitle));
		// A distance shows for a located result and is empty for one without; only located results
		// reach the map, hence two points for three rows.
		assertEquals(true, text(search, 0, R.id.distance).length() > 0);
		assertEquals("", text(search, 2, R.id.distance));
		assertEquals(2, search.getPointList().size());

		assertEquals(OfflineFinalPageActivity.class.getName(), click(search, 0).getComponent().getClassName());
		// The second result opens the custom map with just that item in "points", read after the
		// Parcel trip as the receiving screen would read it.
		Intent rankB = sent(click(search, 1));
		assertEquals(OfflineCustomMapActivity.class.getName(), rankB.getComponent().getClassName());
		ArrayList<ItemChildren> one = rankB.getParcelableArrayListExtra("points");
		assertEquals("Parish church", one.get(0).getTitle());
		assertEquals(ItineraryActivity.class.getName(), click(search, 2).getComponent().getClassName());

		// Tapping the screen's map opens the full map with both located results.
		mapView((ViewGroup) search.findViewById(R.id.mapFrame)).performClick();
		Intent map = sent(shadowOf(search).getNextStartedActivity());
		assertEquals(CustomMapActivity.class.getName(), map.getComponent().getClassName());
		ArrayList<ItemChildren> points = map.getParcelableArrayListExtra("points");
		assertEquals(2, points.size());
	}

	@Test
	public void anEmptyQueryListsAllLeavesGroupedByRoot() throws Exception {
		loadGuide();
		SearchActivity search = searchFromAField("");
		List<ItemChildren> rows = rows(search);
		// The count line matches however many leaves the raw guide holds.
		assertEquals(rows.size() + " results", resultText(search));
		assertTrue(titles(rows).containsAll(Arrays.asList("Ladin Museum", "Ski school", "About the valley")));
		assertFalse(titles(rows).contains("Weather"));
		assertEquals("Culture (" + inRoot(rows, "Culture") + ")", text(search, 0, R.id.txtSearchRootCategory));
		assertEquals(null, text(search, 1, R.id.txtSearchRootCategory));
		// Culture rows come first, so the first Outdoors row is at the index equal to the Culture
		// count; with 4 Culture rows, the Outdoors header is on row 4.
		int outdoors = inRoot(rows, "Culture");
		assertEquals("Outdoors (" + inRoot(rows, "Outdoors") + ")", text(search, outdoors, R.id.txtSearchRootCategory));

		// Typing in the search menu's field and clearing it lists them all but the root's own.
		search = searchFromAField("church");
		// A PopupMenu supplies a real Menu for the activity to inflate its options into, which
		// gives access to the search item's action view.
		PopupMenu menu = new PopupMenu(search, list(search));
		search.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu.getMenu());
		SearchView field = (SearchView) ((CollapsibleActionViewWrapper) menu.getMenu()
				.findItem(R.id.action_search).getActionView()).unwrap();
		// Typing and then clearing without submitting (second argument false) exercises the
		// clearing path rather than a new search.
		field.setQuery("ski", false);
		field.setQuery("", false);
		shadowOf(Looper.getMainLooper()).idle();
		rows = rows(search);
		assertTrue(titles(rows).containsAll(Arrays.asList("Ladin Museum", "Ski school")));
		assertFalse(titles(rows).contains("About the valley"));
		assertFalse(titles(rows).contains("Weather"));
		// After clearing, every located row must be back among the map's points.
		int located = 0;
		for (ItemChildren ic : rows)
			located += ic.hasPosition() ? 1 : 0;
		assertEquals(located, search.getPointList().size());

		// a search, then the field cleared once more: the map gets the whole list back too
		SearchActivity searched = search;
		// Copies for the lambda, which can only capture effectively final locals, while search has
		// been reassigned.
		int all = located;
		field.setQuery("ski", true);
		// Submitting runs the search; waiting until the point list shrinks ensures the "ski"
		// results have replaced the full list before the field is cleared.
		ScreenTestBase.waitFor(() -> searched.getPointList().size() < all);
		field.setQuery("", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(located, search.getPointList().size());
	}

	@Test
	public void aTextLeafOpensItsTextPageAndABrowserItemItsSite() {
		loadGuide();
		SearchActivity search = searchFromAField("");
		List<String> titles = titles(rows(search));
		// Rows are found by their title's index in list order, so the test holds wherever each
		// leaf lands.
		Intent text = click(search, titles.indexOf("Village history"));
		assertEquals(DescriptionPageActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("Village history", ((ItemChildren) text.getParcelableExtra("itemChildren")).getTitle());
		Intent site = click(search, titles.indexOf("Tourist office website"));
		assertEquals(WebExternalActivity.class.getName(), site.getComponent().getClassName());
		// A browser item hands its address to the web screen as "url".
		assertEquals("www.portal.example", site.getStringExtra("url"));
	}

	@Test
	public void withoutAQueryNothingIsSearched() {
		loadGuide();
		// The intent has neither a "query" extra nor ACTION_SEARCH.
		SearchActivity search = search(new Intent(host, SearchActivity.class));
		assertEquals("", resultText(search));
		assertEquals(0, list(search).getCount());
	}

	@Test
	public void anActionSearchRunsItsQueryOnce() {
		loadGuide();
		List<Runnable> held = new ArrayList<Runnable>();
		// Holds the tasks instead of running them, so the number queued by one search can be
		// counted.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		searchFromAField("church");
		// The number of tasks one "query" search queues; an ACTION_SEARCH start must queue the
		// same number, not run its query a second time.
		int perSearch = held.size();
		held.clear();
		SearchActivity search = search(new Intent(Intent.ACTION_SEARCH).setClass(host, SearchActivity.class)
				.putExtra(SearchManager.QUERY, "Church"));
		assertEquals(perSearch, held.size());

		// The held tasks run only now, and the looper then delivers their results; the capitalized
		// query finds the same three results.
		for (Runnable task : held)
			task.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3 results", resultText(search));
	}
}
