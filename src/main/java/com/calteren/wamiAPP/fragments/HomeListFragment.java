/*
 * Shows Amerigo results in a ListView and routes taps to detail, itinerary or browser screens by
 * category type. The first non-empty delivery to onResultsRetrieved builds the adapter and starts
 * tracking scrolling. Later deliveries are applied at once while the first row is visible;
 * otherwise they are held and offered through a fading button that appears once the list is back
 * at the top and idle. setCustomAdapter adds the GPS and, on landscape tablets, Amerigo headers
 * before each adapter is set, and listener registration is paired across onResume and onStop.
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
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calteren.wamiAPP.DescriptionPageActivity;
import com.calteren.wamiAPP.ItineraryActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.HomeAdapter;
import com.calteren.wamiAPP.amerigo.Amerigo;
import com.calteren.wamiAPP.amerigo.AmerigoEventListener;
import com.calteren.wamiAPP.interfaces.NavigationListControls;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class HomeListFragment extends NavigationFragment implements NavigationListControls, AmerigoEventListener, AbsListView.OnScrollListener {

	/**
	 * Also used by HomeGridFragment; onActivityResult matches on it when the location settings
	 * screen returns.
	 */
	public final static int GPS_ENABLE_REQUEST_CODE = 4;

	private static final String TAG = "HomeListFragment";
	/**
	 * Inflated the first time GPS is found off.
	 */
	protected View headerGPS;
	protected ArrayList<ItemChildren> itemChildrenList;
	private View headerAmerigo;
	/**
	 * True while the first visible row is position 0; set by onScroll, it decides whether new
	 * results are applied directly or held.
	 */
	private boolean canPopupBeShown = true;
	/**
	 * Set when results are held while scrolled away; cleared when the button applies them.
	 */
	protected boolean areNewResultsAvailable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		try{
			navigator = (TreeNavigator) getActivity();
		}
		catch (ClassCastException e){
			throw new ClassCastException(getActivity().toString()+
					" per utilizzare " + TAG + 
					" deve implementare l'interfaccia TreeNavigator.");
		}
		Amerigo.getInstance(getActivity()).setListener(this);

	}

	@Override
	protected void initList() {
	}


	public void loadListItems(){
		Amerigo.getInstance(getActivity()).loadAmerigoResults();
	}



	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// ignore clicks on footer views
		if (position < l.getCount()-l.getFooterViewsCount()){
			int adapterPosition = position-getListView().getHeaderViewsCount();
			if (adapterPosition >= 0){

				Utilities.performHapticFeedBack(getActivity(), v);
				// The cast assumes the list wraps an ArrayAdapter in a HeaderViewListAdapter.
				ItemChildren ic = (ItemChildren) ((ArrayAdapter)((HeaderViewListAdapter)l.getAdapter()).getWrappedAdapter()).getItem(adapterPosition);
				Log.e(TAG,"cliccato: " + ic.getLabelTitle());
				if (ic.isLeaf()){
					// Leaves are routed by category type; a type not listed here does nothing, and
					// neither does an itinerary leaf without itinerary data.
					switch (ic.getCatType()) {
					case CATEGORY_LEAF:
						Utilities.showLeaf(getActivity(), OfflineFinalPageActivity.class, ic);
						break;
					case CATEGORY_ITINERARY:					
						if (ic.hasItinerary()){
							// The ids are joined only for the log line; for ids 3 and 7 the
							// message ends in "3, 7, ".
							String iti = "";
							for (int i : ic.getItinerary()) {
								iti += i + ", ";
							}
							Log.d(TAG, "itinerario: " + iti);
							
							Intent itinerary = new Intent (getActivity(), ItineraryActivity.class);
							itinerary.putExtra("itemChildren", ic);
							getActivity().startActivity(itinerary);
							getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
					    }
					    break;
					case CATEGORY_BROWSER:
						Utilities.selectAction(getActivity(), OfflineFinalPageActivity.class, ic);
						break;
					case CATEGORY_TEXT_LEAF:
						Intent descriptionActivity = new Intent (getActivity(), DescriptionPageActivity.class);
						descriptionActivity.putExtra("itemChildren", ic);
						getActivity().startActivity(descriptionActivity);
						getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
						break;
					}
				}
				else
					showNext(ic);
			}
		}
	}



	protected void setCustomAdapter(ListAdapter customAdapter, int resource, ArrayList<ItemChildren> itemList) {
		// Headers are set up before setListAdapter, and the new-suggestions button is hidden since
		// the new adapter already holds the latest results.
		setGPSEnableHeader();
		setAmerigoHeader();
		setVisibilityButtonMoreSuggestions(false);
		setListAdapter(customAdapter);
	}

	protected void hideLoadingView() {
		View view = getView().findViewById(R.id.progress_loading);
		if (view != null)
			view.setVisibility(View.GONE);		
	}

	private void setAmerigoHeader() {
		// Added only on tablets in landscape, and only once, because headerAmerigo stays set after
		// the first inflation.
		if (ScreenUtils.isTablet(getActivity()) && ScreenUtils.isInLandscapeOrientation(getActivity()) && headerAmerigo == null){
			headerAmerigo = getActivity().getLayoutInflater().inflate(R.layout.amerigo_header, null);
			getListView().addHeaderView(headerAmerigo);
		}
	}

	public void setGPSEnableHeader(){
		// GPS off with no header yet inflates it, wires its buttons and adds it with the expand
		// animation; GPS off with a header makes it visible; GPS on removes an existing header.
		if (!Utilities.isGPSProviderEnabled(getActivity()) && headerGPS == null){
			headerGPS = getActivity().getLayoutInflater().inflate(R.layout.gps_enable_header, null);
			Button btn =(Button) headerGPS.findViewById(R.id.btnEnableGPS);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utilities.performHapticFeedBack(getActivity(), v);
					Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS  );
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
							// The header leaves the list only after the collapse animation ends,
							// so the animation can play out.
							getListView().removeHeaderView(headerGPS);
						}
					});
				}
			});
			Animation ani = AnimationUtils.loadAnimation(getActivity(),R.anim.expand_in);
			ani.setFillAfter(true);
			headerGPS.findViewById(R.id.gps_popup).setAnimation(ani);
			getListView().addHeaderView(headerGPS);
		}
		else if (!Utilities.isGPSProviderEnabled(getActivity())){
			if(headerGPS != null){
				headerGPS.setVisibility(View.VISIBLE);
			}
		}
		else{
			if(headerGPS != null){
				getListView().removeHeaderView(headerGPS);
			}
		}
	}

	private void setVisibilityButtonMoreSuggestions(boolean visible){
		final View btnNewSuggestions = getView().findViewById(R.id.btnNewAmerigoSuggestions);
		Animation ani;
		if (visible){
			// Returning early when the button is already in the requested state avoids replaying
			// the fade.
			if (btnNewSuggestions.getVisibility() == View.VISIBLE){
				return;
			}
			btnNewSuggestions.setVisibility(View.VISIBLE);
			ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		}
		else{
			if (btnNewSuggestions.getVisibility() == View.GONE){
				return;
			}
			btnNewSuggestions.setVisibility(View.GONE);
			ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		}
		// The fade runs for 500 ms and setFillAfter keeps its final frame.
		ani.setDuration(500);
		ani.setFillAfter(true);
		btnNewSuggestions.startAnimation(ani);
		btnNewSuggestions.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				Utilities.performHapticFeedBack(getActivity(), v);		
				Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
				ani.setDuration(500);
				v.startAnimation(ani);
				// Rebuilding the adapter goes through setCustomAdapter, which also hides this
				// button; clearing the flag keeps setButtonMoreSuggestions from showing it until
				// new results are held.
				setAdapter();
				navigator.onListChanged();
				areNewResultsAvailable = false;
				ani.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						v.setVisibility(View.GONE);					
					}
				});
			}
		});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GPS_ENABLE_REQUEST_CODE:
			Log.d(TAG,"onResult GPS_ENABLE_REQUEST_CODE");
			setGPSEnableHeader();
			if (Utilities.isGPSProviderEnabled(getActivity()))
			{
				Amerigo.getInstance(getActivity()).loadAmerigoResults();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.homelist_fragment, null);

		return root;
	}

	@Override
	public boolean hasPositionToShow(ArrayList<ItemChildren> icl) {
		try {
			// A null list, or a null element met before a match, raises a NullPointerException
			// that is caught and yields false. Example: a branch followed by a leaf with a
			// position returns true at the second item.
			for (ItemChildren ic : icl)
			{
				if (ic.isLeaf() && ic.hasPosition()){
					return true;
				}
			}
		}catch(NullPointerException npe){
			npe.printStackTrace();
		}
		return false;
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
		// the rows show their distances again, in the unit the settings may have changed
		getListView().invalidateViews();
	}

	@Override
	public ArrayList<ItemChildren> getItemChildrens() {
		return itemChildrenList;
	}

	@Override
	public void notifyDataChanged() {
		Log.e(TAG,"notifyDataSetChanged - itemChildrenList");
		Amerigo.getInstance(getActivity()).updateAmerigoResults();
	}

	@Override
	public void onResultsRetrieved(List<ItemChildren> results) {
		Log.d(TAG, "onResultsRetrieved");
		if (itemChildrenList == null || itemChildrenList.size() == 0 ){
			// The cast requires an ArrayList from Amerigo. The scroll listener is attached only on
			// this first load, so canPopupBeShown stays true until then.
			itemChildrenList = (ArrayList<ItemChildren>) results;
			navigator.onListChanged();
			navigator.onListSetup(getListView());
			setAdapter();
			hideLoadingView();
			getListView().setOnScrollListener(this);
		}
		else{
			// while the list is scrolled away from the top, offer the new results through a button
			itemChildrenList = (ArrayList<ItemChildren>) results;
			// Example: results arrive while row 5 is first visible; they are stored, the flag is
			// set and the button stays hidden because canPopupBeShown is false; when the user
			// scrolls back to row 0 and the list goes idle, onScrollStateChanged shows the button.
			if (canPopupBeShown) {
				setAdapter();
				navigator.onListChanged();
			} else{
				areNewResultsAvailable = true;
				setButtonMoreSuggestions();
			}
		}
	}
	
	private void setButtonMoreSuggestions(){
		// The button shows only when results are held and the list is at the top; every other case
		// hides it.
		if (areNewResultsAvailable && canPopupBeShown)
			setVisibilityButtonMoreSuggestions(true);
		else
			setVisibilityButtonMoreSuggestions(false);
	}

	protected void setAdapter(){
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
	public void showOrderDialog() {
	}

	@Override
	public boolean hasPositionToShow() {
		return false;
	}

	@Override
	public void showNext(ItemChildren itemChildren) {
	}

	@Override
	public void returnToPrevious() {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// While away from the top this only hides the button; showing it waits for
		// onScrollStateChanged at idle.
		canPopupBeShown = firstVisibleItem == 0;
		if (!canPopupBeShown)
			setButtonMoreSuggestions();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			setButtonMoreSuggestions();
		}
	}
}
