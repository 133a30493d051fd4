/*
 * Shows one level of a category tree in a GridView, with the host activity acting as the
 * TreeNavigator that holds the current position and route. Tapping a non-leaf item pushes its id
 * onto the route, reloads itemChildrenList from the new position and refills the grid's adapter;
 * returnToPrevious pops the route and refills the same way. Tapping a leaf opens the map, a
 * description page, an itinerary or the activity's leaf handler, depending on its rank and
 * category type. After every level change the list must be reloaded before the adapter is refilled
 * and before hasElementPosition is recomputed. Google Analytics is set up only when the
 * application's debug flag is off.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calteren.wamiAPP.DescriptionPageActivity;
import com.calteren.wamiAPP.ItineraryActivity;
import com.calteren.wamiAPP.NavigationActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.CustomAdapter;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.interfaces.NavigationListControls;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.mapsforge.core.model.GeoPoint;

import settings.General;

/**
 * Questo fragment gestisce la visualizzazione dell'albero, utilizzando delle {@link GridView} per la visualizzazione.
 */
public class NavigationGridFragment extends SherlockFragment implements NavigationListControls{
	
	private static final String TAG = "NavigationGridFragment";
	/**
	 * Taken from the host activity in onCreate, so it is set before onActivityCreated builds the
	 * grid.
	 */
	protected TreeNavigator navigator;
	protected GridView gridView;
	/**
	 * Reassigned by notifyDataChanged on each level change; showNext and returnToPrevious copy its
	 * items into the grid adapter.
	 */
	protected ArrayList<ItemChildren> itemChildrenList;
	/**
	 * Cached result of hasPositionToShow for the current level, passed to the order popup in
	 * showOrderDialog.
	 */
	protected boolean hasElementPosition = false;
	
	/**
	 * gAn and tracker stay null when debug is on or when the tracker lookup throws; the click
	 * listener catches the resulting NullPointerException.
	 */
	protected GoogleAnalytics gAn;
	protected Tracker tracker;
	
	public static final int ACTION_ORDER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Lets this fragment take part in the activity's options menu.
	    setHasOptionsMenu(true);
		
	    try {
	        // A host that does not implement TreeNavigator fails at once, with a message naming
	        // this fragment.
	        navigator = (TreeNavigator) getActivity();
	    } catch (ClassCastException e) {
	        throw new ClassCastException(getActivity().toString()
	                + " per utilizzare "+TAG+" deve implementare"
	                + " l'interfaccia TreeNavigator.");
	    }
	    
	    if(!((General)getActivity().getApplication()).isDebugOn()){
		    gAn = GoogleAnalytics.getInstance(getActivity());
			gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
		    try{
		    	tracker = gAn.getTracker(((General)getActivity().getApplication()).getTrackingID());
		    }catch(NullPointerException e){
		    	Log.e(TAG, "impossible to instantiate tracker from general");
		    	e.printStackTrace();
		    }
	    }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The grid must exist before initList, which hands it to navigator.onListSetup and sets
		// its adapter.
		initializeGridView();
		initList();
	}

	/**
	 * inizializza la lista con i figli della posizione corrente
	 * e imposta l'adapter della grid view.
	 */
	protected void initList(){
		// Loads the current level first, so onListChanged and hasPositionToShow see the new
		// children.
		notifyDataChanged();
		navigator.onListChanged();
		hasElementPosition = hasPositionToShow(itemChildrenList);
		navigator.onListSetup(gridView);
		CustomAdapter adapter = new CustomAdapter(getActivity(), 
				R.layout.navigation_list_item, itemChildrenList, true);	
		setCustomAdapter(adapter, R.layout.navigation_list_item, itemChildrenList);
	}

	/**
	 * inizializza la grid view
	 */
	protected void initializeGridView() {
		try{
			// The lookup goes through the activity, not through this fragment's own view.
			gridView = (GridView) getActivity().findViewById(R.id.grid);
		}catch (NullPointerException e) {
			throw new NullPointerException("Per utilizzare questo fragment, all'interno del layout deve essere specificato un elemento con id 'grid'.");
		}
		gridView.setOnItemClickListener(new OnGridItemClickListener());
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.navigation_fragment, container);
		return root;
	}

	/**
	 * Controlla se almeno un elemento della lista ha 1 marker 
	 * per la visualizzazione su mappa.
	 */
	@Override
	public boolean hasPositionToShow(ArrayList<ItemChildren> itemChildList){
		// Only leaf items count: for [category, leaf without position, leaf with position] the
		// loop stops on the third and returns true; a null list ends in the caught exception and
		// returns false.
		boolean hasElementPosition = false;
		try{
			for(ItemChildren ic : itemChildList){
				if(ic.isLeaf() && ic.hasPosition()){
					hasElementPosition = true;
					break;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return hasElementPosition;
	}


	@Override
	public boolean hasPositionToShow(){
		return hasPositionToShow(getItemChildrens());
	}
	/**
	 * Imposta il CustomAdapter che abbellisce la grid view.
	 * é possibile sovrascrivere questo metodo per creare o gestire un adapter più specifico.
	 */
	protected void setCustomAdapter(ListAdapter customAdapter, int resource, ArrayList<ItemChildren> itemChildList) {
		// Override point for subclasses that need a more specific adapter.
		gridView.setAdapter(customAdapter);
	}

	@Override
	public void showNext(ItemChildren ic){
		// The route is extended before notifyDataChanged, so the reload reads the children of the
		// tapped item.
		navigator.addToRoute(ic.getId());
		WeakReference<CustomAdapter> listAdapter = new WeakReference<CustomAdapter>((CustomAdapter) gridView.getAdapter());
		// The adapter is emptied and then refilled, so the grid keeps the same adapter object
		// across levels.
		listAdapter.get().clear();
		getActivity().setTitle(ic.getTitle());
		notifyDataChanged();
		
		for(ItemChildren child: itemChildrenList){
			listAdapter.get().add(child);
		}
		listAdapter.get().notifyDataSetChanged();
		navigator.onListChanged();
		listAdapter.clear();
		// Recomputed after the refill, so the order popup reflects the level now on screen.
		hasElementPosition = hasPositionToShow(itemChildrenList);
	}

	@Override
	public void returnToPrevious(){
		// Popping comes before the reload, so notifyDataChanged reads the parent level.
		navigator.pop();
		notifyDataChanged();
		hasElementPosition = hasPositionToShow(itemChildrenList);
		WeakReference<CustomAdapter> listAdapter = new WeakReference<CustomAdapter>((CustomAdapter) gridView.getAdapter());
		listAdapter.get().clear();
		// ArrayAdapter.addAll exists only from API 11; older devices add the items one by one.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			listAdapter.get().addAll(itemChildrenList);
		} else {
			for(ItemChildren child : itemChildrenList)
				listAdapter.get().add(child);
		}
		listAdapter.get().notifyDataSetChanged();
		navigator.onListChanged();
		listAdapter.clear();
	}
	
	/**
	 * @return la lista degli elementi del livello corrente
	 */
	@Override
	public ArrayList<ItemChildren> getItemChildrens() {
		return itemChildrenList;
	}
	
	
	private class OnGridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			/* Vibrazione al tocco, vedi Utilities.performHapticFeedBack. */
			Utilities.performHapticFeedBack(getActivity(), view);
			
			// The tapped item is read from the adapter at the clicked position, so it always
			// matches what the grid shows.
			ItemChildren ic = (ItemChildren) ((Adapter) parent.getAdapter()).getItem(position);
			Log.e(TAG, "marker della categoria: "+ic.getMarkerImage()+", titolo: "+ic.getTitle());
			if(ic.isLeaf()){
				// Rank 'b' leaves open the map focused on the latitude and longitude from their
				// extra fields, not a detail page.
				if(ic.getRank() == 'b'){
					Log.w(TAG, "scheda di rank b: "+ic.getLabelTitle());
					GeoPoint geopoint = new GeoPoint(ic.getExtraFields().getLatitudine(), ic.getExtraFields().getLongitudine());
					navigator.openMapAndFocusMarker(geopoint, ic);
				}else
					chooseTypeLeafToOpen(ic);
			}else{
				// Each category tap is sent to WamiAnalytics; Google Analytics gets a screen view
				// only when debug is off and the label is not empty.
				WamiAnalytics.WamiTracker wamiTracker = WamiAnalytics.getInstance(getActivity(), ((General)getActivity().getApplication()).getWamiID());
				wamiTracker.send(ic.getLabelTitle(), ic.getId(), ic.getRootName());
				try{
					if(!((General)getActivity().getApplication()).isDebugOn() && ic.getLabelTitle().length()>0){
						Log.w(TAG, "invio al tracker: "+ic.getLabelTitle());
						tracker.set("&cd", ic.getLabelTitle());
						tracker.send(MapBuilder.createAppView().build());
					}
				}catch(NullPointerException e){
					Log.e(TAG, "debug status not found...");
					e.printStackTrace();
				}
				showNext(ic);
			}
		}
	}

	private void chooseTypeLeafToOpen(ItemChildren ic) {
		Log.d(TAG, "cat type:"+ic.getCatType());
		Log.d(TAG, "itinerario: "+(ic.getItinerary()!= null ? ic.getItinerary():""));
		// Category types with no case here make the tap do nothing.
		switch (ic.getCatType()) {
		case CATEGORY_LEAF:
			Utilities.selectAction(getActivity(), ((NavigationActivity)getActivity()).getLeafActivityClass(), ic);
			break;
		case CATEGORY_ITINERARY:
			// An itinerary leaf with no itinerary data opens nothing.
			if(ic.getItinerary() != null){
				Intent itinerary = new Intent(getActivity(), ItineraryActivity.class);
				// The receiving activity reads the item back under the key "itemChildren".
				itinerary.putExtra("itemChildren", ic);
				getActivity().startActivity(itinerary);
				getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
			}//crea attività itinerario.
			break;
		case CATEGORY_BROWSER:
			Utilities.selectAction(getActivity(), ((NavigationActivity)getActivity()).getLeafActivityClass(), ic);
			break;
		case CATEGORY_TEXT_LEAF:
			/*
			 *  lancia una DescriptionPageActivity con la pagina descrittiva dell'elemento.
			 */
			Intent intent = new Intent(getActivity(), DescriptionPageActivity.class);
			intent.putExtra("itemChildren", ic);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
			break;
		}
		
	}

	public ListAdapter getAdapter() {
		return gridView.getAdapter();
	}

	/**
	 * Aggiorna il valore di {@link #itemChildrenList} in base al livello corrente.
	 */
	@Override
	public void notifyDataChanged() {
		// Reloads the children of the navigator's current position; the returned list is cast to
		// ArrayList.
		itemChildrenList = (ArrayList<ItemChildren>) ItemChildren.getChildren(getActivity(), navigator.getCurrentPosition());
	}

	@Override
	public void showOrderDialog() {
		// Relies on the grid's adapter being the CustomAdapter set in initList.
		CustomAdapter customAdapter = (CustomAdapter) gridView.getAdapter();
		customAdapter.showPopupOrder(getActivity(), hasElementPosition);
	}

}
