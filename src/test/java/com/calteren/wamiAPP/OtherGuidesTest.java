/*
 * Robolectric tests of the other guides screen and the guide info screen. They check each screen's
 * texts and the intents their rows, banners and contacts start. Screens are reached either through
 * the drawer or by building OtherGuidesActivity from files that loadRawFiles stores through
 * DataManager, with or without the guides file. This lets the tests compare the list, the tablet
 * grid and the error header, and check the grey or coloured images of guides. Loading runs on
 * other threads, so every check waits with waitFor, which polls the main looper. waitFor and text
 * are static and package-visible, and other test classes reuse them.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.json.WamiGuide;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.update.DataManager;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import settings.General;

/**
 * The other guides and the guide info, from their drawer entries; the rules of the guides list on
 * the files that the offline update stores from the raw resources.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherGuidesTest {

	@Test
	public void theGuidesListOpensAGuideAndTheBannerTheGuidesSite() throws Exception {
		OtherGuidesActivity screen = Robolectric.buildActivity(OtherGuidesActivity.class, Accounts.tap(StartedApp.start(), R.id.left_drawer, "Other guides")).setup().get();
		final ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The adapter count includes header and footer views, so the list has loaded only when
		// there are more rows than those.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

		assertEquals("Other guides", text(screen.getSupportActionBar().getCustomView(), R.id.title));
		assertEquals("Wami guides", text(list, R.id.other_guides_header_title));
		assertEquals("City guides made by locals", text(list, R.id.other_guides_header_subtitle));
		assertEquals("Make your own guide", text(list, R.id.txtTitleContactCreateGuide));
		assertEquals(View.GONE, list.findViewById(R.id.txtView_errore_header).getVisibility());
		// Guide rows follow the header views, so the header count is the adapter position of the
		// first guide.
		int first = list.getHeaderViewsCount();
		// A null convertView makes the adapter inflate a fresh row for this position.
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("Val di Fassa", text(row, R.id.txt_guide_name));
		assertEquals("Trentino", text(row, R.id.txt_guide_place));
		assertEquals("Val Gardena", ((WamiGuide) list.getAdapter().getItem(first + 1)).name);

		// Clicking a guide row opens its page in WebExternalActivity with the guide's name and
		// link.
		list.performItemClick(row, first, list.getAdapter().getItemId(first));
		Intent guide = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebExternalActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("Val di Fassa", guide.getStringExtra("title"));
		assertEquals("www.guideapp.example/val-di-fassa", guide.getStringExtra("url"));

		((View) list.findViewById(R.id.txtTitleContactCreateGuide).getParent()).performClick();
		Intent site = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebExternalActivity.class.getName(), site.getComponent().getClassName());
		assertEquals("www.guideapp.example", site.getStringExtra("url"));
	}

	@Test
	public void theGuideInfoOpensItsContactsAndLinks() throws Exception {
		final InfoActivity info = Robolectric.buildActivity(InfoActivity.class, Accounts.tap(StartedApp.start(), R.id.left_drawer, "Guide info")).setup().get();
		// The info loads asynchronously; the local friend's name appearing shows the data has
		// arrived.
		waitFor(() -> "Anna".equals(text(info.findViewById(android.R.id.content), R.id.txtNameLocalFriend)));

		info.findViewById(R.id.txtInfoEmail).performClick();
		Intent mail = shadowOf(info).getNextStartedActivity();
		// The email link opens a chooser, and the send intent travels inside it as EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@portal.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		info.findViewById(R.id.txtInfoTelefono).performClick();
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+39 0462 000000", dial.getData().toString());

		// links[i] is the expected URL for views[i], so the two arrays must stay the same length
		// and order.
		String[] links = { "www.facebook.com/fassaguide", "http://www.guideapp.example/license", "www.guide-app.example" };
		int[] views = { R.id.txtInfoFacebook, R.id.txtInfoLicenseUrl, R.id.contact_create_guide_banner };
		for (int i = 0; i < views.length; i++) {
			info.findViewById(views[i]).performClick();
			Intent page = shadowOf(info).getNextStartedActivity();
			assertEquals(WebExternalActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(links[i], page.getStringExtra("url"));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aGuideNotActivatedIsGreyAndAnActivatedOneInColour() throws Exception {
		// Picasso keeps its first instance, whose threads ended with the test that made it.
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		// Stores the category, info and guides files; the guides file is needed to list the
		// guides.
		Activity host = loadRawFiles(true);
		// The guides' images, as the update downloads and stores them.
		for (String name : new String[] { "fassa.png", "gardena.png" })
			DataManager.saveWamiGuideImage(new URL(General.WAMI_GUIDES_IMG_PATH_URL + name).openStream(), null, name, host);
		final ListView list = (ListView) openFromRawFiles(host).findViewById(android.R.id.list);
		// Waits until the headers and at least two guide rows are laid out.
		waitFor(() -> list.getChildCount() > list.getHeaderViewsCount() + 1);

		// getChildAt counts visible children, so the first guide's adapter position is shifted by
		// the first visible position.
		int first = list.getHeaderViewsCount() - list.getFirstVisiblePosition();
		int activated = centre((ImageView) list.getChildAt(first).findViewById(R.id.img_guide));
		int notActivated = centre((ImageView) list.getChildAt(first + 1).findViewById(R.id.img_guide));
		// A coloured pixel has at least one channel that differs from the others.
		assertTrue(Color.red(activated) != Color.green(activated) || Color.green(activated) != Color.blue(activated));
		// A grey pixel has equal red, green and blue.
		assertTrue(Color.red(notActivated) == Color.green(notActivated) && Color.green(notActivated) == Color.blue(notActivated));
	}

	@Test
	public void withoutTheGuidesFileTheHeaderShowsTheError() throws Exception {
		// Without the guides file the list has no guides, and the header shows the error instead.
		final ListView list = (ListView) openFromRawFiles(loadRawFiles(false)).findViewById(android.R.id.list);
		final TextView error = (TextView) list.findViewById(R.id.txtView_errore_header);
		waitFor(() -> error.getVisibility() == View.VISIBLE);

		// The error's parent must be visible too, or the text would not be seen.
		assertEquals(View.VISIBLE, ((View) error.getParent()).getVisibility());
		assertEquals(list.getContext().getString(R.string.no_guides_found), error.getText().toString());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void onATabletTheGuidesAreAGrid() throws Exception {
		OtherGuidesActivity screen = openFromRawFiles(loadRawFiles(true));
		final GridView grid = (GridView) screen.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter() != null);

		// The grid holds only the two guides; the create-guide banner is a separate view outside
		// it.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Make your own guide", text(screen.findViewById(R.id.other_guides_contact_create_guide), R.id.txtTitleContactCreateGuide));
		// A null view is enough for performItemClick: the item listener opens the guide at
		// position 0.
		grid.performItemClick(null, 0, 0);
		assertEquals("www.guideapp.example/val-di-fassa", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
	}

	/** The guide, its info file and (or not) its guides file, as the offline update stores them. */
	private static Activity loadRawFiles(boolean guides) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DataManager.retrieveOfflineCategoryJSON(host);
		// Both editors write to the same "test" preferences file.
		DataManager.retrieveCMSInfoJSON(host, host.getSharedPreferences("test", Context.MODE_PRIVATE).edit());
		if (guides)
			DataManager.retrieveWamiGuidesJSON(host, host.getSharedPreferences("test", Context.MODE_PRIVATE).edit());
		return host;
	}

	/** With the extras that NavigationActivityHelper.startOtherGuidesActivity puts. */
	private static OtherGuidesActivity openFromRawFiles(Activity host) {
		// The "[other-guides]" tag picks the drawer item that the screen expects in its extras.
		ItemChildren entry = ItemChildren.getItemChildrenWithTag(host, "[other-guides]").get(0);
		Intent intent = new Intent(host, OtherGuidesActivity.class);
		intent.putExtra("itemChildren", entry);
		// Matches the flag the real starter adds.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return Robolectric.buildActivity(OtherGuidesActivity.class, intent).setup().get();
	}

	/** The colour in the middle of the view once Picasso has put its image there and the fade ended. */
	private static int centre(final ImageView view) throws Exception {
		// Waits until Picasso's drawable has replaced any placeholder.
		waitFor(() -> view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
		// Advancing the main looper by one second lets the fade-in finish, so the pixel shows the
		// final image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
	}

	/** Runs the main looper until the condition holds, for work on other threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round sleeps 20 ms for background threads and then runs 20 ms of main looper time,
		// for at most 200 rounds, about 4 seconds of real time.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// A final check after the loop, so a timeout fails here with an assertion.
		assertTrue(condition.call());
	}

	static String text(View root, int id) {
		// The view must exist and be a TextView, or the cast or the call fails.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
