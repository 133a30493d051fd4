/*
 * Drives the leaf page's like and dislike buttons under Robolectric and checks the counts they
 * show against the counts Accounts.evaluation reads from the server. Both tests share the like and
 * dislike fields. find fills them from a page, and waitForLikes polls the like button's text
 * through Accounts.waitFor until it matches. Every expected count is read from the server first,
 * so the tests assert only the change and never an absolute number. The first test also seeds the
 * "votes" preferences, so the count taken from the cache can be told apart from the server's.
 */
package com.calteren.wamiAPP;

import static com.calteren.wamiAPP.Accounts.evaluation;
import static com.calteren.wamiAPP.Accounts.freshEmail;
import static com.calteren.wamiAPP.Accounts.qty;
import static com.calteren.wamiAPP.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;

import com.calteren.wamiAPP.json.category.ItemChildren;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Votes on a leaf page (VoteFragment in OfflineFinalPageActivity) on the stub server, which keeps
 * the votes of earlier runs: the counts shown are compared with the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class VotesTest {

	/**
	 * This is the application Robolectric sets up for each test. The activities built here and the
	 * "votes" preferences written below all use this context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * find sets this field, and it stays null until then, so waitForLikes is usable only after
	 * find.
	 */
	private ToggleButton like;
	private ToggleButton dislike;

	/** The page of a leaf of its own for this test, as a list, the map or a search opens it (Utilities.showLeaf). */
	private OfflineFinalPageActivity leafPage(int leaf) {
		// The item is parsed from JSON as the app would receive it, so only the id differs between
		// leaves. The server stores votes under that id.
		ItemChildren ic = new Gson().fromJson("{\"id\":" + leaf + ",\"title\":\"Ladin Museum\",\"subtitle\":\"Museum\","
				+ "\"cat_type\":\"leaf\",\"leaf\":true,\"description\":\"The museum of the valley.\"}", ItemChildren.class);
		Intent intent = new Intent(app, OfflineFinalPageActivity.class).putExtra("itemChildren", ic);
		// setup runs create through resume and visible, so by the time the page is returned it has
		// already asked for its counts.
		return Robolectric.buildActivity(OfflineFinalPageActivity.class, intent).setup().get();
	}

	private void find(OfflineFinalPageActivity page) {
		like = (ToggleButton) page.findViewById(R.id.like);
		dislike = (ToggleButton) page.findViewById(R.id.dislike);
	}

	/** Waits for the like button to show this count. */
	private void waitForLikes(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The text is compared as a string. A count shown with any other formatting never
				// matches, and waitFor keeps waiting.
				return like.getText().toString().equals(String.valueOf(count));
			}
		});
	}

	@Test
	public void theCountsComeFromTheCacheThenTheServerAndATapWhileSignedOutSignsInFirst() throws Exception {
		Accounts.locate();
		MainActivityCityB home = StartedApp.start();
		Intent intent = Accounts.tap(home, android.R.id.list, "Village square");
		// This is the leaf id carried by the intent that the list tap started. The cached entry
		// and the server queries below are keyed by it.
		final int square = ((ItemChildren) intent.getParcelableExtra("itemChildren")).getId();
		// The server cannot return negative counts, so seeing -9 proves the page read the cache.
		// commit writes synchronously, unlike apply, so the entry exists before the page is
		// created.
		app.getSharedPreferences("votes", Context.MODE_PRIVATE).edit().putString(String.valueOf(square),
				"{\"evaluation\":{\"like\":{\"qty\":-9,\"checked\":false},\"dislike\":{\"qty\":-4,\"checked\":false},"
						+ "\"favourite\":{\"qty\":-2,\"checked\":false}}}").commit();

		// Only create runs here, so the assertion below sees the cached value before any request
		// can finish. The rest of the lifecycle follows after the assertion.
		ActivityController<OfflineFinalPageActivity> controller = Robolectric.buildActivity(OfflineFinalPageActivity.class, intent).create();
		OfflineFinalPageActivity page = controller.get();
		find(page);
		assertEquals("-9", like.getText().toString());
		controller.start().postCreate(null).resume().visible();
		// This is the server's current like count, which includes votes from earlier runs. The
		// later assertions are made relative to it.
		int likes = qty(evaluation(null, square, null), "like");
		waitForLikes(likes);

		like.performClick();
		// While signed out, the tap does not toggle the button. Instead the page starts
		// LoginActivity for a result.
		assertFalse(like.isChecked());
		ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		String email = freshEmail();
		Accounts.register(email);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		Accounts.signIn(login, email);
		// This hands the login activity's result back to the page as if it had returned, which is
		// how the page learns the user is signed in.
		shadowOf(page).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("login ok", ShadowToast.getTextOfLatestToast());

		like.performClick();
		// Now signed in, the second tap adds one vote, and the page shows the server's new count
		// of likes + 1.
		waitForLikes(likes + 1);
		assertTrue(like.isChecked());
		assertEquals(likes + 1, qty(evaluation(null, square, null), "like"));
	}

	@Test
	public void likeAndDislikeExcludeEachOtherAndShowTheServersCounts() throws Exception {
		// The id falls between 1000 and 30999, so a run will likely vote on a leaf that no earlier
		// run touched. The starting counts are still read from the server below.
		int leaf = 1000 + new Random().nextInt(30000);
		String email = freshEmail();
		Accounts.register(email);
		Accounts.signIn(Accounts.startLogin(), email);
		JsonObject before = evaluation(null, leaf, null);
		int likes = qty(before, "like");
		int dislikes = qty(before, "dislike");
		find(leafPage(leaf));
		waitForLikes(likes);

		// another user likes the leaf after the page has loaded: the counts shown are the server's
		evaluation(Accounts.register(freshEmail()), leaf, "like");
		like.performClick();
		// Worked example: if likes was 5, the other user's vote makes 6 and this tap makes 7. The
		// page must show 7, whereas a purely local increment would show 6.
		waitForLikes(likes + 2);
		assertTrue(like.isChecked());

		// Disliking while liked swaps the vote: dislike turns on and like turns off. The like
		// count drops back to likes + 1, because the other user's vote remains.
		dislike.performClick();
		assertTrue(dislike.isChecked());
		assertFalse(like.isChecked());
		waitForLikes(likes + 1);
		assertEquals(String.valueOf(dislikes + 1), dislike.getText().toString());
		assertTrue(dislike.isChecked());
		assertFalse(like.isChecked());
		// The server's own counts match what the page shows, which proves the swap was sent and
		// not only drawn.
		JsonObject server = evaluation(null, leaf, null);
		assertEquals(likes + 1, qty(server, "like"));
		assertEquals(dislikes + 1, qty(server, "dislike"));
	}
}
