package com.calteren.wamiAPP.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.CirclePageIndicator;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.RemoteTouchPagerAdapter;
import com.calteren.wamiAPP.interfaces.PhotoManager;
import com.calteren.wamiAPP.pager.PagerContainer;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

import settings.General;

/**
 * Fragment contenente la classe PagerContainer la quale contiene l'effettivo ViewPager.
 */
public class PhotoGalleryFragment extends SherlockFragment {
	
	/**
	 * Nome del campo extra per l'identificativo della posizione della voce cliccata dall'elenco a cui si riferisce la galleria.
	 */
	public static final String POSITION_EXTRA = "pos_extra";
	/** Tag utilizzato per riconoscere da LogCat i messaggi relativi.*/
	private static final String TAG = "PhotoGalleryFragment";
	/** Interfaccia per la gestione dell'insieme di url da caricare nel ViewPager.*/
	private PhotoManager photoManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The host activity must implement PhotoManager. A failed cast is rethrown with a
			// message naming the activity.
			photoManager = (PhotoManager) getActivity();	
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " per utilizzare " + TAG + " deve implementare l'interfaccia PhotoManager.");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.photogallery_fragment, container, false);

		// Recupera l'UI component per il tracking delle immagini.
		PagerContainer pager = (PagerContainer)view.findViewById(R.id.pager_container);
		
		// Se è stato passato l'identificativo alla posizione selezionata in precedenza nell'elenco
		if(pager != null && getArguments().containsKey(POSITION_EXTRA)){
			int position = getArguments().getInt(POSITION_EXTRA);
			loadImages(pager, position);
		} else if (pager != null){
			loadImages(pager);
		}

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The indicator lives in the activity layout, not the fragment's. onViewCreated follows
		// onCreateView, so the ViewPager already has its adapter here.
		CirclePageIndicator circleIndicator = (CirclePageIndicator) getActivity().findViewById(R.id.indicator);
		circleIndicator.setViewPager(((PagerContainer)view.findViewById(R.id.pager_container)).getViewPager());
		
	}
	
    /** 
     * Carica le immagini recuperate dall'elenco.
     * 
     * @param pager  		l'UI component del ViewPager
     * @return boolean 		true se l'insieme di url è presente
     */
    private boolean loadImages(PagerContainer pager){
    	
    	ArrayList<String> urls = (ArrayList<String>) photoManager.setUrls();

    	// A null list from setUrls leaves the ViewPager without an adapter, and the method returns
    	// false.
    	if(urls != null){
    		Utilities.checkNetworkConnection(getActivity());
    		ArrayList<String> completeUrls = new ArrayList<String>();
			for(String url : urls){
				completeUrls.add(((General)getActivity().getApplication()).getGalleryImageURL() + url);				
			}
			
			// Carica le url delle immagini valide
			ViewPager vp = pager.getViewPager();

			RemoteTouchPagerAdapter rcpa = new RemoteTouchPagerAdapter(getActivity().getBaseContext(), completeUrls);
			vp.setAdapter(rcpa);
			// One page is kept on each side of the current one.
			vp.setOffscreenPageLimit(1);
    		return true;
    	}
    	
		return false;
	}
	
    /** 
     * Carica le immagini recuperate dall'elenco e imposta la relativa pagina da mostrare.
     * 
     * @param pager  		l'UI component del ViewPager
     * @param position		la posizione dell'immagine da caricare inizialmente
     * @return boolean 		true se l'insieme di url è presente
     */
    private boolean loadImages(PagerContainer pager, int position){
    	
    	ArrayList<String> urls = (ArrayList<String>) photoManager.setUrls();

    	if(urls != null){
    		Utilities.checkNetworkConnection(getActivity());
    		ArrayList<String> completeUrls = new ArrayList<String>();
			for(String url : urls){
				completeUrls.add(((General)getActivity().getApplication()).getGalleryImageURL() + url);				
			}
			
			// Carica le url delle immagini valide
			ViewPager vp = pager.getViewPager();

			RemoteTouchPagerAdapter rcpa = new RemoteTouchPagerAdapter(getActivity().getBaseContext(), completeUrls);
			vp.setAdapter(rcpa);
			vp.setOffscreenPageLimit(1);
			// setCurrentItem comes after setAdapter, because a pager without an adapter has no
			// page to select.
			vp.setCurrentItem(position);
    		return true;
    	}
    	
		return false;
	}
}
