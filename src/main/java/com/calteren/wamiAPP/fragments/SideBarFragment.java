/*
 * Fills a side menu with category items that are loaded off the main thread, and turns each tap
 * into an activity launch. load() fetches the children of id 1 in the background, removes those
 * whose group is 1, and gives the rest to a SideBarCustomAdapter on the UI thread. onListItemClick
 * routes the tapped item. A non-leaf item opens OfflineNavigationActivity with a one-element
 * route, and a leaf item goes through selectAction, which picks the target activity from the
 * item's subtitle marker. Every launch uses the same slide-in and exit animation pair.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.calteren.wamiAPP.EventActivity;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.OfflineNavigationActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WebActivity;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.adapter.SideBarCustomAdapter;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

import settings.General;

public class SideBarFragment extends SherlockListFragment{
	
	private static final String TAG = "SideBarFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.sidebar_fragment, container, true);
		
		return v;
	}
	
	/**
	 * onPostExecute calls getListView(), so this must run after the list view exists. The NewApi
	 * suppression covers executeOnExecutor, which is reached only on Honeycomb and later.
	 */
	@SuppressLint("NewApi")
	public void load(){
		AsyncTask<Void, Void, ArrayList<ItemChildren>> asyncTask = new AsyncTask<Void, Void, ArrayList<ItemChildren>>() {
			protected ArrayList<ItemChildren> doInBackground(Void... params) {
				// The cast requires getChildren to return an ArrayList at runtime, because items
				// are removed from it in place.
				ArrayList<ItemChildren> listIc = (ArrayList<ItemChildren>) ItemChildren.getChildren(getActivity(), 1);
				// Drop the items belonging to group 1
 				for (int i = listIc.size() - 1; i >= 0; i--) {
					// The loop walks backwards so that remove(i) never shifts an index not yet
					// visited. For example, groups [1,2,1] go as follows: i=2 removes, i=1 keeps,
					// i=0 removes, leaving [2].
					if (listIc.get(i).getGroup() == 1)
						listIc.remove(i);
				}
				return listIc;
			};
			// Runs on the UI thread and replaces any earlier adapter, so calling load() again
			// rebuilds the whole menu.
			protected void onPostExecute(ArrayList<ItemChildren> listIc) {
				getListView().setAdapter(new SideBarCustomAdapter(getActivity(),
						R.layout.sidebar_menu_item, listIc));
			};
		};
		// From Honeycomb on, plain execute() queues tasks on one shared serial executor, so the
		// thread pool lets this load run alongside other AsyncTasks. Older versions fall back to
		// execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		else
			asyncTask.execute();
	}
	
	/**
	 * The item is read back from the list's adapter by position, so it always matches what is on
	 * screen.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Utilities.performHapticFeedBack(getActivity(), v);
		ItemChildren ic = (ItemChildren) getListView().getItemAtPosition(position);
		if(ic.isLeaf()){
				selectAction(ic);
		}
		else{
				showNext(ic);
		}
	}
	
	/*
	 * Metodo che serve per selezionare azione di navigazione relativa al 
	 * bottone selezionato da utente
	 */
	protected void showNext(ItemChildren ic){
		Intent navigation = new Intent(getActivity(), OfflineNavigationActivity.class);
		// The route starts with only the tapped item's id. The ArrayList travels as a Serializable
		// extra under "route".
		ArrayList<Integer> route = new ArrayList<Integer>();
		route.add(ic.getId());
		navigation.putExtra("route", route);
		startActivity(navigation);
		// This must follow startActivity so that the custom animation pair replaces the default
		// transition for this launch.
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
		
	}
	
	/*
	 * Metodo che serve per selezionare azione relativa al 
	 * bottone selezionato da utente
	 */
	protected void selectAction(ItemChildren ic){
		Log.d(TAG, ic.toString());
		String subtitle = ic.getSubtitle();
		// The subtitle works as an action marker and must be non-null. Any value other than the
		// four bracketed markers falls through to the in-app web activity.
		if(subtitle.equals("[amerigo]")){
			startHomeActivity(ic);
		}
		else if(subtitle.equals("[events]")){
			startEventsActivity(ic);
		}
		else if(subtitle.equals("[news]")){
			startNewsActivity(ic);
		}
		else if(subtitle.equals("[browser]")){
			startWebExternalActivity(ic);
		} else {
			startWebActivity(ic);
		}
	}
	
	protected void startHomeActivity(ItemChildren ic){
		// The home class comes from the Application object, which must therefore be a General.
		// CLEAR_TOP with SINGLE_TOP returns to an existing home instance in the task, finishes the
		// activities above it, and hands it the intent instead of recreating it.
		Intent home = new Intent(getActivity(), ((General)getActivity().getApplication()).getHomeClass());
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(home);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
	protected void startEventsActivity(ItemChildren ic){
		Intent eventi = new Intent(getActivity(), EventActivity.class);
		// The whole item is sent as an extra, which compiles only because ItemChildren is
		// Parcelable or Serializable.
		eventi.putExtra("itemChildren", ic);
		startActivity(eventi);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
	protected void startNewsActivity(ItemChildren ic){
		Intent news = new Intent(getActivity(), NewsActivity.class);
		news.putExtra("itemChildren", ic);
		startActivity(news);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
	protected void startWebActivity(ItemChildren ic){
		Intent web = new Intent(getActivity(), WebActivity.class);
		web.putExtra("itemChildren", ic);
		startActivity(web);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
	protected void startWebExternalActivity(ItemChildren ic){
		Intent web = new Intent(getActivity(), WebExternalActivity.class);
		web.putExtra("title", ic.getTitle());
		String sito = ic.getExtraFields().getSitoWeb();
		if(!sito.contains("http"))
			sito = "http://"+sito;
		web.putExtra("url", sito);
		// This launch goes through the activity rather than the fragment. The transition override
		// still follows it.
		getActivity().startActivity(web);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
}
