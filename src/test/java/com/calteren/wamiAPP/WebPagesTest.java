/*
 * Robolectric tests that start the app, tap drawer entries and check the web pages that open. The
 * item page test reads the HTML loaded into the storage web view, compares the image its content
 * address serves with the stored file, then clicks menu actions and reads the intents they start.
 * The external page tests check the loaded address, how a tapped link is handled, and the scheme
 * given to addresses.
 */
package com.calteren.wamiAPP;

import static com.calteren.wamiAPP.OtherGuidesTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.calteren.valdifassa.GeneralValDiFassa;
import com.calteren.wamiAPP.adapter.Extra;
import com.calteren.wamiAPP.adapter.Extra.ExtraActionIds;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web page of a drawer item and the external pages, from their drawer entries. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void anItemPageShowsItsDescriptionWithItsStoredImageItsExtrasAndItsActions() throws Exception {
		// The intent comes from tapping the "About the valley" drawer entry in a freshly started
		// app; setup takes the activity through create, start and resume before it is checked.
		WebActivity page = Robolectric.buildActivity(WebActivity.class, Accounts.tap(StartedApp.start(), R.id.left_drawer, "About the valley")).setup().get();

		assertEquals("About the valley", text(page.getSupportActionBar().getCustomView(), R.id.title));
		// The last loadDataWithBaseURL call carries the page as HTML text rather than a URL, so
		// the description is checked as markup.
		String html = shadowOf((WebView) page.findViewById(R.id.storage_web_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<b>Marmolada</b>"));
		// The image the update stored, through the provider of the address the page was given.
		Matcher image = Pattern.compile("src=\"(content://[^\"]+)\"").matcher(html);
		assertTrue(html, image.find());
		File stored = new File(page.getFilesDir(), "original/valley.png");
		// The bytes served through the content address must equal the file under the app's files
		// directory, so the page is shown to point at the stored copy.
		assertArrayEquals(IOUtils.toByteArray(new FileInputStream(stored)),
				IOUtils.toByteArray(page.getContentResolver().openInputStream(Uri.parse(image.group(1)))));

		ListView extras = (ListView) page.findViewById(R.id.left_drawer);
		assertEquals(1, extras.getAdapter().getCount());
		assertEquals("Pozza di Fassa", ((Extra) extras.getAdapter().getItem(0)).getText());

		// Menu item ids are the ordinals of ExtraActionIds, so clicking by ordinal fires that
		// action; each getNextStartedActivity takes the intent the click just started.
		shadowOf(page).clickMenuItem(ExtraActionIds.DIRECTIONS.ordinal());
		assertEquals("google.navigation:q=Strada Dolomites 1, Pozza di Fassa", shadowOf(page).getNextStartedActivity().getData().toString());
		shadowOf(page).clickMenuItem(ExtraActionIds.PHONE_ID.ordinal());
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+39 0462 000000", dial.getData().toString());
		shadowOf(page).clickMenuItem(ExtraActionIds.SHARE.ordinal());
		// Share starts no activity here; it opens a dialog, so the latest alert dialog is checked
		// instead.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void withDebugOnTheItemPageStillDialsItsPhone() throws Exception {
		Intent start = Accounts.tap(StartedApp.start(), R.id.left_drawer, "About the valley");
		// The static flag is set only after the tap intent is built, so starting the app runs with
		// debug off, and finally resets it so a failed assertion cannot leave it on for other
		// tests.
		GeneralValDiFassa.debug = true;
		try {
			WebActivity page = Robolectric.buildActivity(WebActivity.class, start).setup().get();
			shadowOf(page).clickMenuItem(ExtraActionIds.PHONE_ID.ordinal());
			assertEquals("tel:+39 0462 000000", shadowOf(page).getNextStartedActivity().getData().toString());
		} finally {
			GeneralValDiFassa.debug = false;
		}
	}

	@Test
	public void anExternalPageLoadsItsAddressAndOpensATappedLinkInAnotherWithItsTitle() throws Exception {
		WebExternalActivity page = Robolectric.buildActivity(WebExternalActivity.class, Accounts.tap(StartedApp.start(), R.id.left_drawer, "Portal")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.web_view);

		assertEquals("Portal", text(page.getSupportActionBar().getCustomView(), R.id.title));
		assertEquals("http://www.portal.example", shadowOf(web).getLastLoadedUrl());

		// A true result means the web view does not follow the link itself, so the last loaded URL
		// stays the portal address and a new WebExternalActivity is started with the link as "url"
		// and the same "title".
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.portal.example/museum"));
		assertEquals("http://www.portal.example", shadowOf(web).getLastLoadedUrl());
		Intent link = shadowOf(page).getNextStartedActivity();
		assertEquals(WebExternalActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://www.portal.example/museum", link.getStringExtra("url"));
		assertEquals("Portal", link.getStringExtra("title"));
	}

	@Test
	public void anAddressWithoutItsSchemeGetsHttpAndOneWithItKeepsIt() {
		String[][] urls = { { "www.facebook.com/fassaguide", "http://www.facebook.com/fassaguide" },
				{ "https://www.guideapp.example/privacy", "https://www.guideapp.example/privacy" } };
		for (String[] url : urls) {
			// As InfoFragment and OtherGuidesActivity open a page.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebExternalActivity.class);
			intent.putExtra("title", "Wami");
			intent.putExtra("url", url[0]);
			WebExternalActivity page = Robolectric.buildActivity(WebExternalActivity.class, intent).setup().get();
			assertEquals(url[1], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		}
	}
}
