/*
 * A single Robolectric walk-through from a leaf page to its photo gallery. It checks the square
 * grid thumbnails, the full-size pager opened from a tapped thumbnail, returning to the grid with
 * Back, and the toast shown when there is no network. Images load through Picasso on other
 * threads, so the test waits with OtherGuidesTest.waitFor until loaded() sees Picasso's drawable
 * in each view.
 */
package com.calteren.wamiAPP;

import static com.calteren.wamiAPP.OtherGuidesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.calteren.wamiAPP.CustomUI.SquaredRemoteImageView;
import com.calteren.wamiAPP.fragments.PhotoGalleryFragment;
import com.calteren.wamiAPP.fragments.PhotoGalleryGridFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.pager.PagerContainer;
import com.calteren.wamiAPP.update.DataManager;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The photo gallery of a leaf page, its images from the stub server, and without network. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

	@Test
	public void theLeafsPhotosShowAsSquareThumbnailsAndATappedOneFullSizeUntilBack() throws Exception {
		// Picasso keeps its first instance, whose threads ended with the test that made it.
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Item lookups below depend on the guide stored here.
		DataManager.retrieveOfflineCategoryJSON(host);
		// As the home list opens a leaf.
		Intent leaf = new Intent(host, OfflineFinalPageActivity.class);
		// Leaf 3 is the page with photos, passed as the home list passes it.
		leaf.putExtra("itemChildren", ItemChildren.getItemChildren(host, new String[] { "3" }).get(0));
		OfflineFinalPageActivity page = Robolectric.buildActivity(OfflineFinalPageActivity.class, leaf).setup().get();
		// The photos button starts the gallery activity; the test builds that activity itself from
		// the captured intent.
		page.findViewById(R.id.photos).performClick();
		Intent photos = shadowOf(page).getNextStartedActivity();
		assertEquals(PhotoGallery.class.getName(), photos.getComponent().getClassName());
		final PhotoGallery gallery = Robolectric.buildActivity(PhotoGallery.class, photos).setup().get();

		final GridView grid = (GridView) gallery.findViewById(R.id.grid);
		// The adapter knows both photos before any row is laid out.
		assertEquals(2, grid.getAdapter().getCount());
		waitFor(() -> grid.getChildCount() == 2);
		SquaredRemoteImageView thumbnail = (SquaredRemoteImageView) grid.getChildAt(1).findViewById(R.id.remoteImageView);
		waitFor(() -> loaded(thumbnail));
		// Equal width and height show the thumbnail is laid out square.
		assertEquals(thumbnail.getWidth(), thumbnail.getHeight());

		// Taps the second thumbnail, at position 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Runs the pending fragment transaction that swaps the grid for the full-size view.
		shadowOf(Looper.getMainLooper()).idle();
		PhotoGalleryFragment full = (PhotoGalleryFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		final ViewPager pager = ((PagerContainer) full.getView().findViewById(R.id.pager_container)).getViewPager();
		assertEquals(2, pager.getAdapter().getCount());
		// The pager opens on the photo that was tapped, not on the first one.
		assertEquals(1, pager.getCurrentItem());
		// Both pages are created and both have their images from the server.
		waitFor(() -> pager.getChildCount() == 2 && loaded((ImageView) pager.getChildAt(0)) && loaded((ImageView) pager.getChildAt(1)));

		gallery.onBackPressed();
		// Runs the back stack pop, so the grid fragment is back in the container.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gallery.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PhotoGalleryGridFragment);
		// Back only leaves the full-size view; the gallery activity keeps running.
		assertFalse(gallery.isFinishing());

		// without network a tapped thumbnail says so
		shadowOf((ConnectivityManager) gallery.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The custom toast layout shows the app's own offline toast was shown.
		assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_layout_root));
	}

	/** Picasso has put the image from the server in the view. */
	private static boolean loaded(ImageView view) {
		// The drawable is matched by its simple class name; a missing drawable counts as not
		// loaded.
		return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
	}
}
