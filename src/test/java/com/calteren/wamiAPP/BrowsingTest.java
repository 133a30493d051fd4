package com.calteren.wamiAPP;

import static com.calteren.wamiAPP.json.category.OpeningStatusTest.clock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.adapter.Extra;
import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.helper.NavigationActivityHelper;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.update.UpdateActivityB;
import com.calteren.wamiAPP.utils.DateTimeUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.models.AbsMapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import settings.General;

/**
 * Browsing the guide from the launcher: the drawer and the tablet sidebar, the category tree with
 * its sorting and its rank b leaves, the leaf page with its extras, the text leaf, the content page
 * of a leaf and the scheda:// links.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

	/** The real clock, and the lists up, for the next test (both are kept in statics). */
	@After
	public void reset() {
		ReflectionHelpers.setStaticField(DateTimeUtils.class, "singleton", null);
		NavigationActivityHelper.listDown = false;
	}

	/** Starts the app, taps the category with this title in the drawer and opens what it starts. */
	private static OfflineNavigationActivity category(String title) throws Exception {
		// Accounts.tap returns the intent the home drawer started; the navigation screen is then
		// built from it as Android would build it.
		Intent intent = Accounts.tap(StartedApp.start(), R.id.left_drawer, title);
		OfflineNavigationActivity screen = Robolectric.buildActivity(OfflineNavigationActivity.class, intent).setup().get();
		// Runs the work the new screen posted during setup, so its list is filled before the test
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static ListView list(Activity screen) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Populating is needed so getChildAt returns row views for clicks and text checks.
		shadowOf(list).populateItems();
		return list;
	}

	private static List<String> titles(AdapterView<?> list) {
		List<String> titles = new ArrayList<String>();
		// Only ItemChildren rows count, so titles and positions skip rows of any other type.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ItemChildren)
				titles.add(((ItemChildren) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	private static int position(AdapterView<?> list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ItemChildren
					&& ((ItemChildren) list.getAdapter().getItem(i)).getTitle().equals(title))
				return i;
		// A missing title fails the test with its name instead of clicking a wrong row.
		throw new AssertionError("no row " + title);
	}

	/** Taps the row with this title and returns what the screen starts. */
	private static Intent tap(Activity screen, AdapterView<?> list, String title) {
		int i = position(list, title);
		// Cleared first: otherwise an intent left from an earlier tap could be returned as if this
		// tap had started it.
		shadowOf(screen).clearNextStartedActivities();
		// getChildAt indexes visible children only, so the adapter position is offset by the first
		// visible one.
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Taps the row of a list of extras with this action. */
	private static Intent tapExtra(Activity screen, ListView extras, Extra.ExtraActionIds action) {
		for (int i = 0; i < extras.getAdapter().getCount(); i++)
			if (((Extra) extras.getAdapter().getItem(i)).getAction() == action) {
				shadowOf(screen).clearNextStartedActivities();
				extras.performItemClick(null, i, i);
				return shadowOf(screen).getNextStartedActivity();
			}
		throw new AssertionError("no extra " + action);
	}

	private static Intent click(Activity screen, int id) {
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Lets the animations run their time. */
	private static void play(int millis) {
		// Steps of 100 ms, rounding up: play(250) runs three steps, which is 300 ms.
		for (int i = 0; i < millis; i += 100)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The map of the screen, once it shows its pins. */
	private static AbsMapView map(final OfflineNavigationActivity screen) throws Exception {
		final OfflineMapFragment map = (OfflineMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		// The map view exists before its overlays, so the test waits until at least one overlay is
		// added.
		Accounts.waitFor(() -> map.getMapView() != null && !map.getMapView().getOverlays().isEmpty());
		return map.getMapView();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails with both class names when the intent targets another screen, before any activity
		// is built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void theDrawerOpensACategoryAndItsEntriesWhatTheirTagsSay() throws Exception {
		OfflineNavigationActivity outdoors = category("Outdoors");
		// The route lists the category ids from the top down; Outdoors alone is [6].
		assertEquals(Arrays.asList(6), outdoors.getRoute());
		final ListView drawer = (ListView) outdoors.findViewById(R.id.left_drawer);
		Accounts.waitFor(() -> drawer.getAdapter() != null);

		// Another category takes the place of this one.
		assertNull(tap(outdoors, drawer, "Culture"));
		assertEquals(Arrays.asList(2), outdoors.getRoute());
		assertEquals(Arrays.asList("Ladin Museum", "Parish church", "Village history", "Village square"), titles(list(outdoors)));
		assertEquals("4", text(outdoors, R.id.children_number));

		Intent home = tap(outdoors, drawer, "Suggestions");
		assertEquals(((General) outdoors.getApplication()).getHomeClass().getName(), home.getComponent().getClassName());
		// Home is brought back with CLEAR_TOP and SINGLE_TOP, so the existing home instance is
		// reused instead of a new one being stacked.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
		Intent update = tap(outdoors, drawer, "Update");
		assertEquals(UpdateActivityB.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getBooleanExtra("remote", false));
		// Only the prefix is checked, so the URL details beyond the host can change freely.
		assertTrue(update.getStringArrayExtra("urls")[0].startsWith("http://guide.portal.example/"));
	}

	@Test
	public void aCategoryListsItsChildrenGoesDownALevelAndBackUpThenOutAtTheTop() throws Exception {
		// A Saturday in July: the hut is open.
		clock(2014, 7, 19, 10, 0);
		final OfflineNavigationActivity outdoors = category("Outdoors");
		ListView list = list(outdoors);

		assertEquals(Arrays.asList("Buffaure hut", "Bus stop Pozza", "Village walk", "Skiing", "Tourist office website"), titles(list));
		assertEquals("5", text(outdoors, R.id.children_number));
		// Uses the adapter position directly as a child index, which holds while the first visible
		// row is 0.
		final View hut = list.getChildAt(position(list, "Buffaure hut"));
		assertEquals("10 - 25 €", text(hut, R.id.fascia_prezzo));
		// The opening state view is added to its frame later, so the test waits for a child before
		// reading it.
		Accounts.waitFor(() -> ((FrameLayout) hut.findViewById(R.id.stato)).getChildCount() > 0);
		assertEquals("Open", ((TextView) ((FrameLayout) hut.findViewById(R.id.stato)).getChildAt(0)).getText().toString());
		// from the guide's centre, without a fix
		Accounts.waitFor(() -> "1.2 km".equals(text(hut, R.id.distance)));
		// Builds the Skiing row with getView, so the items counter of a category row can be read
		// whether or not it is visible.
		assertEquals("1 item", text(list.getAdapter().getView(position(list, "Skiing"), null, list), R.id.items));
		assertEquals(ItineraryActivity.class.getName(), tap(outdoors, list, "Village walk").getComponent().getClassName());
		Intent browser = tap(outdoors, list, "Tourist office website");
		assertEquals(OfflineFinalPageActivity.class.getName(), browser.getComponent().getClassName());

		// A category row also starts nothing: it goes down a level in place, and the route grows
		// to [6, 10].
		assertNull(tap(outdoors, list, "Skiing"));
		assertEquals(Arrays.asList(6, 10), outdoors.getRoute());
		assertEquals(Arrays.asList("Ski school"), titles(list(outdoors)));
		assertEquals("1", text(outdoors, R.id.children_number));
		assertEquals("Skiing", text(outdoors.getSupportActionBar().getCustomView(), R.id.title));

		// The first back climbs one level; only at the top does a second back finish the screen.
		outdoors.onBackPressed();
		assertEquals(Arrays.asList(6), outdoors.getRoute());
		assertEquals(5, titles(list(outdoors)).size());
		assertEquals("5", text(outdoors, R.id.children_number));
		assertFalse(outdoors.isFinishing());
		outdoors.onBackPressed();
		assertTrue(outdoors.isFinishing());
	}

	@Test
	public void theFilterButtonSortsByDistanceAlphabeticallyAndAsSuggested() throws Exception {
		// 1.1 km west of the village: the bus stop is nearest, the hut farthest; the rows without a
		// position count as 1 km.
		Accounts.locate();
		OfflineNavigationActivity outdoors = category("Outdoors");
		List<String> suggested = titles(list(outdoors));
		// Distances fill in asynchronously; sorting is only tested once every visible positioned
		// leaf shows one.
		Accounts.waitFor(() -> distancesShown(list(outdoors)));

		outdoors.findViewById(R.id.filter_icon).performClick();
		ShadowAlertDialog choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[Suggested, Alphabetical, Distance]", Arrays.toString(choices.getItems()));
		// Item 2 is Distance, matching the order of the dialog items checked above.
		choices.clickOnItem(2);
		assertEquals(Arrays.asList("Bus stop Pozza", "Village walk", "Skiing", "Tourist office website", "Buffaure hut"), titles(list(outdoors)));
		assertTrue(distancesShown(list(outdoors)));

		outdoors.findViewById(R.id.filter_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Arrays.asList("Buffaure hut", "Bus stop Pozza", "Skiing", "Tourist office website", "Village walk"), titles(list(outdoors)));
		assertTrue(distancesShown(list(outdoors)));
		outdoors.findViewById(R.id.filter_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Suggested restores exactly the order the category opened with.
		assertEquals(suggested, titles(list(outdoors)));
		assertTrue(distancesShown(list(outdoors)));
	}

	/** Every row of a leaf with a position shows its distance. */
	private static boolean distancesShown(ListView list) {
		// Only visible children are checked, each mapped to its adapter position through the first
		// visible position.
		for (int i = 0; i < list.getChildCount(); i++) {
			Object row = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			// Categories and leaves without a position are not required to show a distance.
			if (row instanceof ItemChildren && ((ItemChildren) row).isLeaf() && ((ItemChildren) row).hasPosition() && list.getChildAt(i).findViewById(R.id.distance).getVisibility() != View.VISIBLE)
				return false;
		}
		return true;
	}

	@Test
	public void aRankBLeafSlidesTheListDownCentresTheMapAndItsPanelStartsTheNavigation() throws Exception {
		OfflineNavigationActivity outdoors = category("Outdoors");
		ListView list = list(outdoors);
		AbsMapView map = map(outdoors);

		// A rank b leaf starts no screen; it slides the list and moves the map instead.
		assertNull(tap(outdoors, list, "Bus stop Pozza"));
		// The slide is animated, so one second of looper time is run before the state is checked.
		play(1000);
		assertTrue(NavigationActivityHelper.listDown);
		// The list is pushed down by its top margin, not moved by a translation.
		assertTrue(((FrameLayout.LayoutParams) list.getLayoutParams()).topMargin > 0);
		assertEquals(46.4774, map.getMapViewPosition().getCenter().latitude, 1e-6);
		assertEquals(11.7691, map.getMapViewPosition().getCenter().longitude, 1e-6);
		assertEquals(19, map.getMapViewPosition().getZoomLevel());
		// From the guide's centre, without a fix.
		assertEquals("228.2 m", text(outdoors, R.id.distance));

		// The portami button sends the leaf's address to the navigation app as a google.navigation
		// URI.
		outdoors.findViewById(R.id.portami_button).performClick();
		play(300);
		Intent navigation = shadowOf(outdoors).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigation.getAction());
		assertEquals("google.navigation:q=Strada Dolomites, Pozza", navigation.getDataString());
		// After the navigation starts the panel is gone, so the button is no longer in the view
		// tree.
		assertNull(outdoors.findViewById(R.id.portami_button));

		// Back slides the list up first.
		outdoors.onBackPressed();
		play(1000);
		assertFalse(NavigationActivityHelper.listDown);
		// Back only slides the list up here; the screen stays open.
		assertFalse(outdoors.isFinishing());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void onATabletInLandscapeTheSidebarOpensTheCategoriesAndTheGridBrowsesThem() throws Exception {
		OfflineNavigationActivity outdoors = category("Outdoors");
		final ListView sidebar = (ListView) outdoors.findViewById(android.R.id.list);
		// The sidebar receives its adapter after setup, and is then populated so it has rows to
		// tap.
		Accounts.waitFor(() -> sidebar.getAdapter() != null);
		shadowOf(sidebar).populateItems();

		// The categories, not the drawer's own entries (group 1).
		assertEquals(Arrays.asList("Culture", "Outdoors", "Eating"), titles(sidebar));
		Intent culture = tap(outdoors, sidebar, "Culture");
		// Unlike the phone drawer, the sidebar starts a new navigation screen with the category's
		// route.
		assertEquals(OfflineNavigationActivity.class.getName(), culture.getComponent().getClassName());
		assertEquals(Arrays.asList(2), culture.getIntegerArrayListExtra("route"));

		GridView grid = (GridView) outdoors.findViewById(R.id.grid);
		assertEquals(5, titles(grid).size());
		// The grid goes down a level in place, as the phone list does.
		tap(outdoors, grid, "Skiing");
		assertEquals(Arrays.asList("Ski school"), titles(grid));
		assertEquals("1", text(outdoors, R.id.children_number));
		outdoors.onBackPressed();
		assertEquals(5, titles(grid).size());

		// A rank b leaf: the map centres on it at once and the panel shows.
		AbsMapView map = map(outdoors);
		tap(outdoors, grid, "Bus stop Pozza");
		// On the tablet the map centres at once, with no slide to wait for.
		assertEquals(46.4774, map.getMapViewPosition().getCenter().latitude, 1e-6);
		assertTrue(outdoors.findViewById(R.id.portami_button).isShown());
		outdoors.onBackPressed();
		// With no list to slide up, back from the top level finishes the screen.
		assertTrue(outdoors.isFinishing());
	}

	@Test
	@Config(qualifiers = "large-port")
	public void onATabletHeldUprightTheCategoryGridSitsBesideTheMap() throws Exception {
		OfflineNavigationActivity outdoors = category("Outdoors");
		// the home it came from is the phone's
		assertTrue(StartedApp.home.get().findViewById(android.R.id.list) instanceof ListView);
		assertNull(outdoors.findViewById(R.id.sidebar));

		GridView grid = (GridView) outdoors.findViewById(R.id.grid);
		assertEquals(Arrays.asList("Buffaure hut", "Bus stop Pozza", "Village walk", "Skiing", "Tourist office website"), titles(grid));
		AbsMapView map = map(outdoors);
		tap(outdoors, grid, "Bus stop Pozza");
		assertEquals(46.4774, map.getMapViewPosition().getCenter().latitude, 1e-6);
		assertEquals(11.7691, map.getMapViewPosition().getCenter().longitude, 1e-6);
		assertTrue(outdoors.findViewById(R.id.portami_button).isShown());
		// A leaf that is not rank b opens its page even from the grid.
		Intent page = tap(outdoors, grid, "Buffaure hut");
		assertEquals(OfflineFinalPageActivity.class.getName(), page.getComponent().getClassName());
	}

	@Test
	public void aLeafShowsItsPageWhoseButtonsAndExtrasOpenTheirApps() throws Exception {
		// A Wednesday morning: the museum is open.
		clock(2014, 12, 24, 10, 0);
		Accounts.locate();
		OfflineNavigationActivity culture = category("Culture");
		OfflineFinalPageActivity page = open(OfflineFinalPageActivity.class, tap(culture, list(culture), "Ladin Museum"));

		assertEquals("Museum", text(page, R.id.subtitle));
		assertEquals("The Ladin Museum tells the valley's history. Next to it: the church.", text(page, R.id.content).trim());
		assertEquals("museum@portal.example", text(page, R.id.mail));
		assertEquals("www.portal.example/museum", text(page, R.id.website));
		assertEquals("2", text(page, R.id.photos_number));
		// Measured from the simulated position set by Accounts.locate.
		assertEquals("1.0 km", text(page, R.id.distance));
		assertEquals("5 - 10 €", text(page, R.id.fascia_prezzo));
		assertEquals("Open", ((TextView) ((FrameLayout) page.findViewById(R.id.openClosed)).getChildAt(0)).getText().toString());
		assertEquals("Local tip by Anna", text(page, R.id.local_tip_user));
		assertEquals("Go early on rainy days.", text(page, R.id.local_tip_content));

		// Each container starts its intent; click clears the recorded ones before every tap.
		Intent dial = click(page, R.id.phoneContainer);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+39 0462 000001", dial.getDataString());
		Intent mail = click(page, R.id.mailContainer);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("museum@portal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("http://www.portal.example/museum", click(page, R.id.websiteContainer).getDataString());
		Intent gallery = click(page, R.id.photos);
		assertEquals(PhotoGallery.class.getName(), gallery.getComponent().getClassName());
		// The gallery receives the photo file names under the "pul" extra, in the leaf's order.
		assertEquals(Arrays.asList("museum_1.png", "museum_2.png"), gallery.getStringArrayListExtra("pul"));

		ListView extras = (ListView) page.findViewById(R.id.left_drawer);
		Intent position = tapExtra(page, extras, Extra.ExtraActionIds.POSITION_ID);
		assertEquals(CustomMapActivity.class.getName(), position.getComponent().getClassName());
		// The points for the custom map come as parcelables; the first is the museum itself, id 3.
		ArrayList<ItemChildren> points = position.getParcelableArrayListExtra(CustomMapActivity.POINTS);
		assertEquals(3, points.get(0).getId());
		assertEquals("http://guide.portal.example/system/original/museum_map.png",
				tapExtra(page, extras, Extra.ExtraActionIds.ALLEGATO).getDataString());
		// the leaf's position on the offline map
		assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.map_fragment) instanceof OfflineMapFragment);
		assertEquals(3, page.getPointList().get(0).getId());
	}

	@Test
	public void theExtrasOfALeafOpenItsFacebookAndTwitterPagesAndItsBooking() throws Exception {
		OfflineNavigationActivity outdoors = category("Outdoors");
		OfflineFinalPageActivity page = open(OfflineFinalPageActivity.class, tap(outdoors, list(outdoors), "Buffaure hut"));
		ListView extras = (ListView) page.findViewById(R.id.left_drawer);

		assertEquals("http://www.facebook.com/buffaurehut", tapExtra(page, extras, Extra.ExtraActionIds.LINK_FACEBOOK).getDataString());
		assertEquals("http://twitter.com/buffaurehut", tapExtra(page, extras, Extra.ExtraActionIds.LINK_TWITTER).getDataString());
		Intent booking = tapExtra(page, extras, Extra.ExtraActionIds.PRENOTAZIONIWEB);
		assertEquals(Intent.ACTION_VIEW, booking.getAction());
		assertEquals("http://www.portal.example/book/buffaure", booking.getDataString());
	}

	@Test
	public void aTextLeafShowsItsTitleSubtitleMarkdownAndImageAndShares() throws Exception {
		OfflineNavigationActivity culture = category("Culture");
		DescriptionPageActivity page = open(DescriptionPageActivity.class, tap(culture, list(culture), "Village history"));

		assertEquals("Village history", text(page, R.id.description_title));
		assertEquals("Ladin roots", text(page, R.id.description_subtitle));
		Spanned content = (Spanned) ((TextView) page.findViewById(R.id.description_content)).getText();
		assertTrue(content.toString(), content.toString().trim().startsWith("Ladin roots"));
		assertTrue(content.toString(), content.toString().trim().endsWith("The valley speaks Ladin, a Rhaeto-Romance language."));
		// getSpans returns the spans touching the range from "speaks" to the end; the first of
		// them is the italic one over "Ladin".
		StyleSpan italic = content.getSpans(content.toString().indexOf("speaks"), content.length(), StyleSpan.class)[0];
		assertEquals(Typeface.ITALIC, italic.getStyle());
		assertEquals("Ladin", content.subSequence(content.getSpanStart(italic), content.getSpanEnd(italic)).toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.headerImage).getVisibility());

		// Menu item 1 opens the share dialog, checked only by its being shown.
		shadowOf(page).clickMenuItem(1);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theContentOfALeafOpensOnItsOwnPageWithItsSourcesAndLinks() throws Exception {
		OfflineNavigationActivity culture = category("Culture");
		OfflineFinalPageActivity leaf = open(OfflineFinalPageActivity.class, tap(culture, list(culture), "Ladin Museum"));

		shadowOf(leaf).clearNextStartedActivities();
		((View) leaf.findViewById(R.id.content).getParent()).performClick();
		LeafContentActivity page = open(LeafContentActivity.class, shadowOf(leaf).getNextStartedActivity());
		assertEquals("Ladin Museum", text(page.getSupportActionBar().getCustomView(), R.id.title));
		assertEquals("Museum", text(page, R.id.subtitle));
		TextView content = (TextView) page.findViewById(R.id.content);
		assertEquals("The Ladin Museum tells the valley's history. Next to it: the church.", content.getText().toString().trim());

		ViewGroup sources = (ViewGroup) page.findViewById(R.id.sources_list);
		assertEquals(1, sources.getChildCount());
		// Source and link clicks are read from the application's shadow, so that list is cleared
		// first.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		sources.getChildAt(0).performClick();
		Intent source = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, source.getAction());
		// Unlike the website button, the source's address is passed on without a scheme added.
		assertEquals("www.portal.example/museum/guide", source.getDataString());

		// The link in the content goes to the leaf it names, through the scheda:// filter.
		assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
		URLSpan link = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class)[0];
		link.onClick(content);
		Intent scheda = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("scheda://4", scheda.getDataString());
		assertEquals(LinkToLeafActivityManager.class.getName(),
				page.getPackageManager().resolveActivity(scheda, 0).activityInfo.name);
	}

	@Test
	public void aSchedaLinkOpensTheLeafItNamesAndALinkToNoLeafOpensNothing() throws Exception {
		StartedApp.start();
		// Cleared so that only the intents started by the manager are seen below.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("scheda://4"));
		// An explicit class, so the manager is built directly from the link without going through
		// resolution.
		link.setClassName(RuntimeEnvironment.getApplication(), LinkToLeafActivityManager.class.getName());
		LinkToLeafActivityManager manager = Robolectric.buildActivity(LinkToLeafActivityManager.class, link).setup().get();

		// The manager finishes at once in both cases, having done nothing but start the leaf.
		assertTrue(manager.isFinishing());
		Intent leaf = shadowOf(manager).getNextStartedActivity();
		assertEquals(OfflineFinalPageActivity.class.getName(), leaf.getComponent().getClassName());
		// Leaf id 4 is the Parish church, handed over as the itemChildren parcelable.
		assertEquals("Parish church", ((ItemChildren) leaf.getParcelableExtra("itemChildren")).getTitle());

		// The same intent is reused with an id that names no leaf, keeping its explicit class.
		link.setData(Uri.parse("scheda://99"));
		LinkToLeafActivityManager none = Robolectric.buildActivity(LinkToLeafActivityManager.class, link).setup().get();
		assertTrue(none.isFinishing());
		// For an unknown id, nothing is started and the manager still finishes.
		assertNull(shadowOf(none).getNextStartedActivity());
	}
}
