/*
 * Walks a category tree whose current position and route are kept by the host activity, which must
 * implement TreeNavigator. The fragment loads the children of that position with
 * ItemChildren.getChildren and shows them through a CustomAdapter. Tapping a branch pushes its id
 * onto the route and refills the same adapter in showNext, while returnToPrevious pops the route
 * and reloads. Tapping a leaf opens a map marker, an itinerary, a description page or an activity
 * chosen by Utilities.selectAction. After each list change the navigator is told through
 * onListChanged, and hasElementPosition is recomputed for the order dialog.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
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

public class NavigationFragment extends SherlockListFragment implements
		NavigationListControls {

	private static final String TAG = "NavigationFragment";

	/* common data */
	protected TreeNavigator navigator;

	protected ArrayList<ItemChildren> itemChildrenList;

	/* altre dipendenze */
	protected boolean hasElementPosition = false;

	/* dependencies */
	protected GoogleAnalytics gAn;
	protected Tracker tracker;
	
	public static final int ACTION_ORDER = 1;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		try {
			// The host activity has to implement TreeNavigator. Otherwise the cast fails, and it
			// is rethrown with a message that names the requirement.
			navigator = (TreeNavigator) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ " per utilizzare " + TAG
					+ " deve implementare l'interfaccia TreeNavigator.");
		}

		// tracker initialization
		if (!((General)getActivity().getApplication()).isDebugOn()) {
			gAn = GoogleAnalytics.getInstance(getActivity());
			gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);

			try{
				tracker = gAn.getTracker(((General)getActivity().getApplication()).getTrackingID());
			}catch (NullPointerException e){
				Log.e(TAG, "impossible to instantiate tracker from general");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The list is built here and not in onCreate because it needs both getListView() and the
		// navigator.
		initList();
	}

	protected void initList() {

		// setting list
		itemChildrenList = (ArrayList<ItemChildren>) ItemChildren.getChildren(getActivity(),
				navigator.getCurrentPosition());

		/* notify to the navigator list change. */
		navigator.onListChanged();
		
		hasElementPosition = hasPositionToShow(itemChildrenList);
		/* hand the list view to the navigator for setup. */
		navigator.onListSetup(getListView());

		CustomAdapter customAdapter =  new CustomAdapter(getActivity(),
				R.layout.navigation_list_item, itemChildrenList, false);

		// A hook for subclasses that want to wrap or replace the adapter; this version only sets
		// it.
		setCustomAdapter(customAdapter, R.layout.navigation_list_item,
				itemChildrenList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.navigation_fragment, container);
		return root;
	}

	@Override
	public boolean hasPositionToShow(ArrayList<ItemChildren> icl) {
		// Returns true at the first leaf that has a position; for example, [branch, leaf without
		// position, leaf with position] stops at the third item. A null list throws a
		// NullPointerException, which is caught, so the result is false.
		boolean toReturn = false;
		try {
			for (ItemChildren ic : icl) {
				if (ic.isLeaf() && ic.hasPosition()) {
					toReturn = true;
					break;
				}
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		return toReturn;
	}

	@Override
	public boolean hasPositionToShow() {
		return hasPositionToShow(getItemChildrens());
	}

	protected void setCustomAdapter(CustomAdapter customAdapter, int resource,
			ArrayList<ItemChildren> itemList) {
		setListAdapter(customAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// header and footer ignore
		if (position < l.getCount() - l.getFooterViewsCount()) {
			position -= getListView().getHeaderViewsCount();
			super.onListItemClick(l, v, position, id);
			Utilities.performHapticFeedBack(getActivity(), v);
			
			// Unwraps the header/footer adapter to read the item from the underlying ArrayAdapter
			// at the header-adjusted index.
			ItemChildren ic = (ItemChildren) ((ArrayAdapter<?>)(((HeaderViewListAdapter) (l.getAdapter()))).getWrappedAdapter())
					.getItem(position);
			
			Log.e(TAG, "marker della categoria: "+ic.getMarkerImage()+", titolo: "+ic.getTitle());

			if (ic.isLeaf()) {
				// A leaf of rank 'b' only focuses its marker on the map, and only when it has
				// coordinates; otherwise nothing happens.
				if (ic.getRank() == 'b') {
					if(ic.hasPosition()) {
						Log.w(TAG, "scheda di rank b: "+ic.getLabelTitle());
						GeoPoint geoPoint = new GeoPoint(ic.getExtraFields().getLatitudine(), ic.getExtraFields().getLongitudine());
						navigator.openMapAndFocusMarker(geoPoint, ic);
					}
				} else {
					Log.d(TAG, "cat type:"+ic.getCatType());
					Log.d(TAG, "itinerario: "+(ic.getItinerary() != null ? ic.getItinerary():""));
					switch (ic.getCatType()) {
					case CATEGORY_LEAF:
							Utilities.selectAction(getActivity(), 
									((NavigationActivity)getActivity()).getLeafActivityClass(),
									ic);
						
						break;
					case CATEGORY_ITINERARY:
						if(ic.hasItinerary()) {
							String iti = "";
							// Only builds a log string of the stop ids, for example "3, 5, 8, ".
							for(int i: ic.getItinerary()) {
								iti += i+", ";
							}
							Log.d(TAG, "itinerario: "+iti);
							Intent intent = new Intent(
									getActivity(), ItineraryActivity.class);
							intent.putExtra("itemChildren", ic);
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(
								R.anim.dx_to_sx, R.anim.back_exit);
						}
					break;
				case CATEGORY_BROWSER:
						Utilities.selectAction(getActivity(), 
								((NavigationActivity)getActivity()).getLeafActivityClass(),
								ic);
					break;
				case CATEGORY_TEXT_LEAF:
					Intent intent = new Intent(
							getActivity(), DescriptionPageActivity.class);
					intent.putExtra("itemChildren", ic);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
						R.anim.dx_to_sx, R.anim.back_exit);
					break;
				}
				} 
			} else {
				try{
					// Tracking runs only outside debug and only for a non-empty label. A
					// NullPointerException anywhere in it is logged, and navigation still goes on
					// to showNext.
					if (!((General)getActivity().getApplication()).isDebugOn()) {
						if (ic.getLabelTitle().length()>0){
							Log.w(TAG, "---------------------> invio al tracker: "+ic.getLabelTitle());
							// send to wami analyics
							WamiAnalytics.WamiTracker wt = WamiAnalytics.getInstance(getActivity(), ((General)getActivity().getApplication()).getWamiID());
							wt.send(ic.getLabelTitle(), ic.getId(), ic.getRootName());
							
							/* category name --> view */
							tracker.set("&cd", ic.getLabelTitle());
							tracker.send(MapBuilder.createAppView().build());
						}
					}
				}catch(NullPointerException e){
					Log.e(TAG, "debug status not found...");
					e.printStackTrace();
				}
				showNext(ic);
			}
		}
	}

	@Override
	public void showNext(ItemChildren ic) {
		/* set the current route entry. */
		navigator.addToRoute(ic.getId());

		// The weak reference is only a local handle to the adapter, which the list view keeps
		// alive. It is cleared at the end of the method.
		WeakReference<CustomAdapter> customAdapter = new WeakReference<CustomAdapter>(
				(CustomAdapter) getListAdapter());

		/* clear resources charged for precedent list */
		customAdapter.get().clear();

		// Reloads itemChildrenList for the position just added to the route, so this call must
		// stay after addToRoute. The adapter was emptied first and is refilled below.
		notifyDataChanged();

		getActivity().setTitle(ic.getTitle());

		for (ItemChildren item : itemChildrenList) {
			customAdapter.get().add(item);
		}

		customAdapter.get().notifyDataSetChanged();
		// Scrolls the new list back to its first row.
		getListView().setSelectionFromTop(0, 0);

		/* notify to the navigator list change. */
		navigator.onListChanged();

		/* clears the weak reference */
		customAdapter.clear();

		/* updating value for the new list */
		hasElementPosition = hasPositionToShow(itemChildrenList);
	}

	@Override
	public void returnToPrevious() {
		// The route is popped before reloading, so getCurrentPosition already returns the parent
		// level.
		navigator.pop();

		itemChildrenList = (ArrayList<ItemChildren>) ItemChildren.getChildren(getActivity(),
				navigator.getCurrentPosition());
		
		hasElementPosition = hasPositionToShow(itemChildrenList);

		WeakReference<CustomAdapter> customAdapter = new WeakReference<CustomAdapter>(
				(CustomAdapter) getListAdapter());

		customAdapter.get().clear();
		// ArrayAdapter.addAll exists only from API 11, so older releases add the items one at a
		// time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			customAdapter.get().addAll(itemChildrenList);
		} else {
			for (ItemChildren cat : itemChildrenList) {
				customAdapter.get().add(cat);
			}
		}
		customAdapter.get().notifyDataSetChanged();

		/* notify to the navigator list change. */
		navigator.onListChanged();

		customAdapter.clear();

	}

	@Override
	public ArrayList<ItemChildren> getItemChildrens() {
		return itemChildrenList;
	}

	/**
	 * Passes whether the current list has any leaf with a position, as last computed by showNext,
	 * returnToPrevious or initList.
	 */
	@Override
	public void showOrderDialog() {
		((CustomAdapter) ((HeaderViewListAdapter)getListView().getAdapter()).getWrappedAdapter())
				.showPopupOrder(getActivity(), hasElementPosition);
	}
	
	@Override
	public void notifyDataChanged() {
		// Reloads only the field from the navigator's current position and leaves the adapter
		// untouched; callers refill it.
		itemChildrenList = (ArrayList<ItemChildren>) ItemChildren.getChildren(getActivity(), 
				navigator.getCurrentPosition());
	}
}
