/*
 * Shows the results delivered by the Amerigo singleton as a grid and opens the tapped items.
 * onCreate casts the host activity to TreeNavigator and registers the fragment as Amerigo's
 * listener; onResume registers it again and onStop stops a running Amerigo and removes the
 * listener. The first non-empty delivery fills the grid and hides the progress view, while each
 * later one replaces the list and waits for a tap on the new-suggestions button before rebuilding
 * the adapter. A header in the activity layout asks for GPS, and results are reloaded once the
 * user returns from settings with it on.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.HomeAdapter;
import com.calteren.wamiAPP.amerigo.Amerigo;
import com.calteren.wamiAPP.amerigo.AmerigoEventListener;
import com.calteren.wamiAPP.interfaces.NavigationListControls;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class HomeGridFragment extends NavigationGridFragment implements NavigationListControls, AmerigoEventListener {

	private static final String TAG = "HomeGridFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The host activity must implement TreeNavigator; any other activity makes onCreate throw
		// a ClassCastException whose message names this fragment's TAG.
		try{
			navigator = (TreeNavigator) getActivity();
		}
		catch (ClassCastException e){
			throw new ClassCastException(getActivity().toString()+
					" per utilizzare " + TAG + 
					" deve implementare l'interfaccia TreeNavigator.");
		}
		// Starts empty so the first onResultsRetrieved call takes the first-load branch.
		itemChildrenList = new ArrayList<ItemChildren>();
		Amerigo.getInstance(getActivity()).setListener(this);

	}

	@Override
	protected void initList() {
	}

	@Override
	protected void initializeGridView() {
		super.initializeGridView();
		// Installed after super.initializeGridView, which sets up gridView.
		gridView.setOnItemClickListener(new OnGridItemClickListener());
		setGPSEnableHeader();
	}

	public void setGPSEnableHeader(){
		// The header belongs to the activity's layout, so it is looked up through getActivity()
		// rather than this fragment's view.
		final View headerGPS = getActivity().findViewById(R.id.gps_enable_header);

		// GPS off: the header expands in, its button opens the location settings and its close
		// button collapses it and then hides it. GPS on: the header is hidden.
		if (!Utilities.isGPSProviderEnabled(getActivity())){

			Animation ani = AnimationUtils.loadAnimation(getActivity(),R.anim.expand_in);
			ani.setFillAfter(true);
			headerGPS.findViewById(R.id.gps_popup).setAnimation(ani);
			headerGPS.setVisibility(View.VISIBLE);
			Button btn =(Button) headerGPS.findViewById(R.id.btnEnableGPS);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utilities.performHapticFeedBack(getActivity(), v);
					Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS  );
					// The request code is shared with HomeListFragment so onActivityResult below
					// recognises the return from settings.
					startActivityForResult(intent, HomeListFragment.GPS_ENABLE_REQUEST_CODE);
				}
			});

			View imgbtn =headerGPS.findViewById(R.id.btnCloseGPSHeader);
			imgbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utilities.performHapticFeedBack(getActivity(), v);
					Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.collapse_out);
					ani.setFillAfter(true);
					headerGPS.findViewById(R.id.gps_popup).startAnimation(ani);
					ani.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							headerGPS.setVisibility(View.GONE);
						}
					});
				}
			});
		}
		else{
			headerGPS.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case HomeListFragment.GPS_ENABLE_REQUEST_CODE:
			Log.d(TAG,"onResult GPS_ENABLE_REQUEST_CODE");
			// The GPS provider is checked again directly rather than trusting the result code; the
			// header is refreshed either way and results are reloaded only if GPS is now on.
			setGPSEnableHeader();
			if (Utilities.isGPSProviderEnabled(getActivity()))
			{
				Amerigo.getInstance(getActivity()).loadAmerigoResults();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	public void loadListItems(){
		Amerigo.getInstance(getActivity()).loadAmerigoResults();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.homelist_fragment, null);
		
		return root;
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		if (Amerigo.getInstance(getActivity()).isAmerigoRunning()) {
			Amerigo.getInstance(getActivity()).stopAmerigo();
		}
		Amerigo.getInstance(getActivity()).removeListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		Amerigo.getInstance(getActivity()).setListener(this);
	}

	@Override
	public void onResultsRetrieved(List<ItemChildren> results) {
		Log.d(TAG, "onResultsRetrieved");
		// A null or empty list counts as a first load. Example: if the first delivery is empty,
		// the list stays empty and the next delivery takes this branch again.
		if (itemChildrenList == null || itemChildrenList.size() == 0 ){
			// The cast requires Amerigo to deliver an ArrayList; any other List type throws
			// ClassCastException.
			itemChildrenList = (ArrayList<ItemChildren>) results;
			navigator.onListChanged();
			navigator.onListSetup(gridView);
			setAdapter();
			hideLoadingView();
		}
		else{
			// results already shown: new ones are applied when the user taps the button
			itemChildrenList = (ArrayList<ItemChildren>) results;

			View btnNewSuggestions = getView().findViewById(R.id.btnNewAmerigoSuggestions);
			btnNewSuggestions.setVisibility(View.VISIBLE);
			// Each later delivery sets a new listener, replacing the previous one, so a tap
			// applies the list that arrived last.
			btnNewSuggestions.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utilities.performHapticFeedBack(getActivity(), v);
					setAdapter();
					navigator.onListChanged();
					v.setVisibility(View.GONE);
				}
			});
		}
	}

	private void hideLoadingView(){
		View view = getView().findViewById(R.id.progress_loading);
		if (view != null){
			view.setVisibility(View.GONE);
		}
	}


	private void setAdapter(){
		HomeAdapter adapter = new HomeAdapter(getActivity(),R.layout.home_list_item, itemChildrenList, false);
		setCustomAdapter(adapter, R.layout.home_list_item, itemChildrenList);
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onRetrieveError() {
		Log.e(TAG, "onRetrieveError");
		hideLoadingView();
	}


	@Override
	public void notifyDataChanged() {
		Log.e(TAG,"notifyDataSetChanged - itemChildrenList");
		Amerigo.getInstance(getActivity()).updateAmerigoResults();
	}


	private class OnGridItemClickListener implements OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Utilities.performHapticFeedBack(getActivity(), view);
			// Leaves open through Utilities.selectAction with OfflineFinalPageActivity; other
			// items are passed to showNext.
			ItemChildren ic = ((ItemChildren)parent.getAdapter().getItem(position));
			if (ic.isLeaf()){
				Utilities.selectAction(getActivity(), OfflineFinalPageActivity.class, ic);
			}
			else
				showNext(ic);
		}

	}

	@Override
	public void showNext(ItemChildren itemChildren) {
	}

	@Override
	public void showOrderDialog() {
	}

	@Override
	public boolean hasPositionToShow() {
		return false;
	}

	@Override
	public void returnToPrevious() {

	}
}
