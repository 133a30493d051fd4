/*
 * Tests the share flow of a leaf page and the mail intents of the new-editor dialog and of the
 * drawer's contacts entry. installTextApp registers stub activities that take ACTION_SEND
 * text/plain before shareALeaf starts the app, opens a home suggestion's page and taps its share
 * item. The share dialog then lists those activities, and pick taps one by package name and
 * returns what the page started. The mail tests read the mail intent wrapped as EXTRA_INTENT in
 * the chooser that is started.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.adapter.Extra;
import com.calteren.wamiAPP.fragments.NewEditorDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import settings.General;

/**
 * Sharing a leaf page with the apps of the device that take text, and the e-mail chooser of the
 * new-editor dialog and of the contacts drawer entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndContactTest {

	/** Installs an app whose activity takes text (ACTION_SEND text/plain). */
	private static void installTextApp(String pkg) throws Exception {
		// The activity's class name is the package followed by ".Send", which is also the text
		// that the dialog row shows.
		ComponentName send = new ComponentName(pkg, pkg + ".Send");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(send);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		// The filter makes the activity answer a query for ACTION_SEND with text/plain, which is
		// how it gets into the share list.
		pm.addIntentFilterForActivity(send, filter);
	}

	/** Opens the page of a suggestion of the home screen and taps its share item. */
	private static OfflineFinalPageActivity shareALeaf() throws Exception {
		// Accounts.tap returns the intent that tapping the "Village square" row starts, and the
		// page is built from it.
		Intent leaf = Accounts.tap(StartedApp.start(), android.R.id.list, "Village square");
		OfflineFinalPageActivity page = Robolectric.buildActivity(OfflineFinalPageActivity.class, leaf).setup().get();
		// The share item's menu id is the ordinal of SHARE.
		shadowOf(page).clickMenuItem(Extra.ExtraActionIds.SHARE.ordinal());
		return page;
	}

	/** Taps the app of this package in the share dialog; returns what the page starts. */
	private static Intent pick(OfflineFinalPageActivity page, String pkg) {
		ListView apps = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		// Clearing first means a null return shows that the pick started nothing, rather than
		// leaving an earlier intent to be read.
		shadowOf(page).clearNextStartedActivities();
		for (int i = 0; i < apps.getAdapter().getCount(); i++)
			if (((ResolveInfo) apps.getAdapter().getItem(i)).activityInfo.packageName.equals(pkg))
				apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void aLeafIsSharedAsTextWithTheAppPickedInTheListOfTheAppsThatTakeText() throws Exception {
		installTextApp("com.example.notes");
		OfflineFinalPageActivity page = shareALeaf();

		ListView apps = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		// Only the one installed app takes text here.
		assertEquals(1, apps.getAdapter().getCount());
		assertEquals("com.example.notes.Send",
				((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.label)).getText().toString());
		Intent sent = pick(page, "com.example.notes");
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Send"), sent.getComponent());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text begins with the title and a newline, and ends with a blank line and the
		// "found" string formatted with the app name.
		assertTrue(text, text.startsWith("Village square\n"));
		assertTrue(text, text.endsWith("\n\n" + page.getString(R.string.found, page.getString(R.string.app_name))));
	}

	@Test
	public void twitterGetsItsOwnMessageAndFacebookWithoutASignedInSessionToastsTheFailure() throws Exception {
		installTextApp("com.twitter.android");
		installTextApp("com.facebook.katana");
		OfflineFinalPageActivity page = shareALeaf();

		Intent tweet = pick(page, "com.twitter.android");
		assertEquals("text/plain", tweet.getType());
		// This app gets its own text instead: the title followed by a space, ending with a hashtag
		// of the app name, and an explicit text/plain type.
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("Village square "));
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith(" #" + page.getString(R.string.app_name)));

		// Opens the share dialog again, because pick reads the latest dialog.
		shadowOf(page).clickMenuItem(Extra.ExtraActionIds.SHARE.ordinal());
		// Without a signed-in session, this app starts nothing, and the page shows the publish
		// error as a toast.
		assertNull(pick(page, "com.facebook.katana"));
		assertEquals(page.getString(R.string.facebook_publish_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theNewEditorDialogAndTheContactsEntryOpenTheMailChooserWithTheirAddress() throws Exception {
		// an earlier check of this process found that the guide wants an editor
		ReflectionHelpers.setStaticField(NewEditorDialogFragment.class, "alreadyShown", false);
		General app = (General) RuntimeEnvironment.getApplication();
		app.setHasCheckedFindFriend(true);
		app.setIsNewEditorToFind(true);
		MainActivityCityB home = StartedApp.start();

		NewEditorDialogFragment dialog = (NewEditorDialogFragment) home.getSupportFragmentManager()
				.findFragmentByTag(NewEditorDialogFragment.TAG);
		// The dialog's contact button starts a chooser whose EXTRA_INTENT holds the mail, with the
		// editor-contact address first and the new-editor request as its subject.
		dialog.getView().findViewById(R.id.contact_us).performClick();
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@editor-contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Richiesta nuovo editor", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// The drawer entry starts an ACTION_CHOOSER that wraps a message/rfc822 mail to the
		// contact address configured in the application.
		Intent chooser = Accounts.tap(home, R.id.left_drawer, "Contacts");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(app.getMailContact(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
