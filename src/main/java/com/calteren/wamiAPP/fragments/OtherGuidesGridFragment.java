/*
 * Shows a grid of guides supplied by the hosting activity through OtherGuidesInterface, along with
 * a header, a footer and an error header that starts hidden. setView prepares the header, footer
 * and error text once an activity is attached. setGuides stores the list and binds it to the grid,
 * and onActivityCreated binds it again if a list is already held when the view is rebuilt. Tapping
 * a cell opens the guide at that position through OtherGuidesActivity.startUrlWebActivity.
 * showError only reveals the error header, so setView must have run first.
 */
package com.calteren.wamiAPP.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.calteren.wamiAPP.OtherGuidesActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.OtherGuidesAdapter;
import com.calteren.wamiAPP.json.WamiGuide;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

/**
 * Classe su i fragment del layout per i grid view. 
 *
 */
public class OtherGuidesGridFragment extends SherlockFragment implements OtherGuidesActivity.OtherGuidesInterface {

	private static final String TAG = "OtherGuidesGridFragment";
	
	private GridView gridView;
	
    /**
     * Shared by the adapter and the click listener; the listener reads it by position at click
     * time, so its order must match the adapter's data.
     */
    protected ArrayList<WamiGuide> guides;
    
    private View errorHeader;
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.other_guides_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
		setView();
		
		// Controlla che le guide siano state trovate
        if(guides != null && guides.size() > 0){
        	Log.d(TAG, "guides già presenti");
        	// Adapter first, because setAdapter assigns gridView, which setOnItemClickListener
        	// checks for null before attaching.
        	setAdapter();
        	setOnItemClickListener();
        }
	}
	
	private void setView() {
		// Without an attached activity nothing is prepared and errorHeader stays null.
		if (getActivity() != null){
			// Error header per il testo di errore
			errorHeader = getView().findViewById(R.id.error_header_view);
			TextView txt = (TextView) errorHeader.findViewById(R.id.txtView_errore_header);
	    	txt.setText(R.string.no_guides_found);
	    	
	    	// Carica l'header e il footer
	    	View header = getView().findViewById(R.id.other_guides_wami_header_view);
	        View footer = getView().findViewById(R.id.other_guides_contact_create_guide);
	        new OtherGuidesActivity.AsyncTaskCMSInfoJSON().execute(getActivity(), header, footer);
	        
	        // Icona Wami
	        ImageView imgv = (ImageView)header.findViewById(R.id.img_other_guides_header);
			// The drawable is cropped into a circle; if the helper returns null, the image is set
			// to a transparent colour instead.
			Bitmap icon = Utilities.getCircularCroppedBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.wami_guides));
			// Imposta l'immagine ricavata
			if (icon != null){
				imgv.setImageBitmap(icon);
			} else {
				imgv.setImageResource(android.R.color.transparent);
			}
		}
	}
	
    
	private void setAdapter() {
		OtherGuidesAdapter adapter = new OtherGuidesAdapter(getActivity(), R.layout.other_guides_list_item, guides);
		// The grid is looked up on every call, so each setGuides replaces the adapter with one
		// over the new list.
		gridView = (GridView) getView().findViewById(R.id.grid);
		gridView.setAdapter(adapter);
	}
	
	private void setOnItemClickListener() {
		if (gridView != null) {
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	                Utilities.performHapticFeedBack(getActivity(), v);
	             
	            	OtherGuidesActivity.startUrlWebActivity(getActivity(), guides.get(position));
	            }
	        });
		}
	}

	@Override
	public void setGuides(ArrayList<WamiGuide> guides) {
		Log.d(TAG, "setGuides");
		this.guides = guides;
		setAdapter();
		setOnItemClickListener();
	}
	
	@Override
	public void showError() {
		Log.d(TAG, "showError");
		errorHeader.setVisibility(View.VISIBLE);
	}

}
