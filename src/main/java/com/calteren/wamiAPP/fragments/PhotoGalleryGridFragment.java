/*
 * Displays gallery thumbnails in a grid, taking the URL list from the hosting activity through
 * PhotoManager and passing taps back to it. The activity is captured in onCreate and the grid is
 * filled in onCreateView. Each click reports only its position, so the activity decides what
 * happens next.
 */
package com.calteren.wamiAPP.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.PhotoGalleryGridAdapter;
import com.calteren.wamiAPP.interfaces.PhotoManager;
import com.calteren.wamiAPP.log.Log;

import java.util.ArrayList;

/**
 * Fragment contenente la GridView utilizzata per la galleria dei punti Wami.
 */
public class PhotoGalleryGridFragment extends SherlockFragment {
	/** Tag utilizzato per riconoscere da LogCat i messaggi relativi.*/
	private static final String TAG = "PhotoGalleryGridFragment";
	/** Interfaccia per la gestione dell'insieme di url da caricare nella GridView.*/
	private PhotoManager photoManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement PhotoManager; otherwise the failed cast is rethrown
		// with a message naming the activity and this fragment.
		try {
			photoManager = (PhotoManager) getActivity();	
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " per utilizzare " + TAG + " deve implementare l'interfaccia PhotoManager.");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.photogallery_grid_fragment, container, false);
		GridView grid = (GridView) v.findViewById(R.id.grid);
		grid.setOnItemClickListener(new OnGridItemClickListener());
		
		if(grid != null){
			loadImages(grid);
		}
		
		return v;
	}
	
    /** Carica le immagini dei punti.*/
	private boolean loadImages(GridView grid) {
		boolean fgLoaded = false;
    	// A null list leaves the grid without an adapter and returns false; the URLs reach the
    	// adapter as given, with no base address prepended.
    	ArrayList<String> urls = (ArrayList<String>) photoManager.setUrls();

    	if(urls != null){
    		PhotoGalleryGridAdapter gridAdp = new PhotoGalleryGridAdapter(getActivity(), R.layout.photogallery_grid_item, urls);
    		grid.setAdapter(gridAdp);
    		fgLoaded = true;
    	}
    	
    	return fgLoaded;
	}

	private class OnGridItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d(TAG, "cliccato su: " + position);
			// The position is the grid index, matching the order of the URL list the adapter was
			// built from.
			photoManager.onItemClick(position);
		}
		
	}
}
