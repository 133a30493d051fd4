/*
 * Starts the news, event detail and guide info screens with the extras their starters put in, then
 * checks what they show and how back moves between list and detail. News loads in the background,
 * so assertions on it wait first. The push case holds background tasks in a paused executor, so
 * the activity goes through a full pause and resume before the news arrives. The guide info case
 * runs twice: once with no saved info file, and once after the offline update has written that
 * file.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.fragments.NewsDetailFragment;
import com.calteren.wamiAPP.fragments.NewsListFragment;
import com.calteren.wamiAPP.update.DataManager;
import com.google.gson.Gson;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The screens of the drawer entries (news, guide info), the news of a
 * push and one event, started with their starters' extras.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest extends ScreenTestBase {

	@Test
	public void theNewsListComesFromTheServerANewsOpensItsDetailAndBackReturnsToTheList() throws Exception {
		NewsActivity news = start(NewsActivity.class, tapDrawerEntry("News"));
		final NewsListFragment list = (NewsListFragment) news.getSupportFragmentManager().findFragmentById(R.id.news_list_fragment);
		NewsDetailFragment detail = (NewsDetailFragment) news.getSupportFragmentManager().findFragmentById(R.id.news_detail_fragment);
		assertEquals("News", barTitle(news));
		// The detail fragment starts hidden; only a row tap shows it.
		assertTrue(detail.isHidden());
		waitFor(() -> list.getListAdapter() != null);
		assertEquals(3, list.getListAdapter().getCount());

		// Newest first, below the error header: row 2 is the second news.
		list.getListView().performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// A tap swaps the two fragments, hiding the list and showing the detail.
		assertTrue(list.isHidden());
		assertFalse(detail.isHidden());
		assertEquals("Lifts open", text(news, R.id.newsDetail_title));

		// Back first undoes the swap instead of closing the screen, so the activity must not be
		// finishing.
		news.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isHidden());
		assertTrue(detail.isHidden());
		assertFalse(news.isFinishing());
	}

	@Test
	public void aPushOpensTheDetailOfItsNewsRow() throws Exception {
		// As GCMIntentService builds the notification's intent: the row arrives as a String.
		Intent intent = new Intent(host, NewsActivity.class);
		intent.putExtra("news_row", "1");
		intent.putExtra("title", "The lifts are open");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// the user leaves before the news has come, and comes back
		PausedExecutorService tasks = new PausedExecutorService();
		// From here on, async tasks are queued in tasks instead of running, so the lifecycle below
		// completes before any load starts.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivityController<NewsActivity> screen = Robolectric.buildActivity(NewsActivity.class, intent).setup();
		screen.pause().stop().restart().start().resume();
		// Clears the override before the queue is drained.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Runs the held loads only now, after the resume.
		tasks.runAll();
		final NewsActivity news = screen.get();
		NewsListFragment list = (NewsListFragment) news.getSupportFragmentManager().findFragmentById(R.id.news_list_fragment);

		// The row "1" from the extra selects which news is shown in the detail.
		waitFor(() -> "Lifts open".equals(text(news, R.id.newsDetail_title)));
		assertTrue(list.isHidden());
		news.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isHidden());
		// The list still holds all three news after going back.
		assertEquals(3, list.getNews().size());
	}

	@Test
	public void anEventShowsItsTimesPriceAndAddress() {
		// free is false and the price range is [5,8], so the price line below must start with "5 -
		// 8 ".
		Event event = new Gson().fromJson("{\"title\":\"Guided museum tour\",\"description\":\"An hour in the museum.\","
				+ "\"time_start\":\"17:00\",\"time_end\":\"18:00\",\"free\":false,"
				+ "\"extra_fields\":{\"indirizzo\":\"Strada de Sent Jan 1, Pozza\",\"fasciaprezzo\":[5,8]}}", Event.class);
		// As EventActivity opens an event of the [events] entry.
		Intent intent = new Intent(host, EventDetailActivity.class);
		intent.putExtra("event", event);
		// The colour extra is taken from leaf 21 of the raw guide.
		intent.putExtra("color", leaf(21).getColor());
		// Any date will do here; the assertions below do not read it.
		intent.putExtra("date", new Date());
		EventDetailActivity page = start(EventDetailActivity.class, intent);

		assertEquals("Guided museum tour", text(page, R.id.eventDetail_title));
		assertEquals("From 17:00 to 18:00", text(page, R.id.eventDetail_time));
		assertTrue(text(page, R.id.eventDetail_price).startsWith("5 - 8 "));
		assertEquals("Strada de Sent Jan 1, Pozza", text(page, R.id.eventDetail_address));
		assertEquals("An hour in the museum.", text(page, R.id.eventDetail_description));
	}

	@Test
	public void theGuideInfoShowsTheSavedInfoFileOrClosesWithoutIt() throws Exception {
		InfoActivity missing = start(InfoActivity.class, tapDrawerEntry("Guide info"));
		// With no saved info file, the screen closes itself; waitFor returns once the screen is
		// finishing.
		waitFor(() -> missing.isFinishing());

		// The offline update saves the raw info to files/info/cms_info.json.
		DataManager.retrieveCMSInfoJSON(host, host.getSharedPreferences("test", 0).edit());
		final InfoActivity info = start(InfoActivity.class, tapDrawerEntry("Guide info"));
		// Waiting on a field filled from the file shows that the load has finished.
		waitFor(() -> "Anna".equals(text(info, R.id.txtNameLocalFriend)));
		assertEquals("Wami guides", text(info, R.id.txtInfoWamiTitle));
	}
}
