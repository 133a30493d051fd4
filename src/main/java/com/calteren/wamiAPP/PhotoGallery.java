/*
 * Hosts a photo gallery that opens as a grid and swaps in a single-photo view when an item is
 * clicked. The URL list comes from the "pul" extra and is handed to the fragments through the
 * PhotoManager methods, while the action bar takes its title and optional color from the intent.
 */
package com.calteren.wamiAPP;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.fragments.PhotoGalleryFragment;
import com.calteren.wamiAPP.fragments.PhotoGalleryGridFragment;
import com.calteren.wamiAPP.interfaces.PhotoManager;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.List;

public class PhotoGallery extends SherlockFragmentActivity implements PhotoManager {
    private static final String TAG = "PhotoGallery";
public static final String COLOR_EXTRA = "jony";
    /**
     * Remains null when the "pul" extra is missing or empty.
     */
    private List<String> urls = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().hasExtra("pul") && getIntent().getStringArrayListExtra("pul").size() > 0) {
            setUrls(getIntent().getStringArrayListExtra("pul"));
        }

        setContentView(R.layout.photogallery_activity);
        if (findViewById(R.id.fragment_container) != null) {
            // On re-creation the fragment manager restores the fragments it already had, so adding
            // the grid again would stack a second copy.
            if (savedInstanceState != null) {
                configureActionBar();
                return;
            }

            PhotoGalleryGridFragment pgf = new PhotoGalleryGridFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, pgf).commit();

        }
        configureActionBar();

    }

    private void configureActionBar() {
        Utilities.configureActionBar(this, getIntent().getStringExtra("title"));

        if(getIntent().hasExtra(COLOR_EXTRA)) {
            final int p = getIntent().getIntExtra(COLOR_EXTRA, 0);
            // Only red, green and blue are kept, so the bar is opaque. A missing color never
            // reaches here because hasExtra guards it.
            ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
            getSupportActionBar().setBackgroundDrawable(c);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The second call wins, so the title ends up hidden when a color is given.
            getSupportActionBar().setDisplayShowTitleEnabled(false);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back pops the single-photo fragment off the back stack if one is shown, or
                // leaves the activity otherwise. Every item is reported as handled.
                onBackPressed();
                break;
            default:
                break;

        }
        return true;
    }

    @Override
    public List<String> setUrls() {
        return getUrls();
    }

    @Override
    public void onItemClick(final int position) {

        // Reads the URL list from the intent again so the detail fragment sees it even if the
        // field was not set in onCreate.
        if(getIntent().hasExtra("pul") && getIntent().getStringArrayListExtra("pul").size() > 0) {
            setUrls(getIntent().getStringArrayListExtra("pul"));
        }

        PhotoGalleryFragment pgf = new PhotoGalleryFragment();
        Bundle pos = new Bundle();
        // The clicked index is passed under "pos_extra" for the detail fragment to open that
        // photo.
        pos.putInt("pos_extra", position);
        pgf.setArguments(pos);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, pgf);
        // Adding to the back stack lets Back return to the grid instead of closing the gallery.
        transaction.addToBackStack(null);
        transaction.commit();


    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
