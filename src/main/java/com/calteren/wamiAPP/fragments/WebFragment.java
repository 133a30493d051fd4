/*
 * Renders an item's HTML description, read from the "itemChildren" extra of the host activity's
 * intent, in a WebView. onCreateView reads the item, then setWebView configures the view, rewrites
 * the HTML through setWebPageContent and loads the result with loadDataWithBaseURL. The rewrite
 * turns relative image and stylesheet paths into asset or content URIs and adds a style block
 * sized from dimension resources.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;

import java.io.IOException;

public class WebFragment extends Fragment{

	private ItemChildren ic;
	
	private 	static final String TAG = "WebFragment";
	
	protected  	String			webPage;
	protected 	WebView			webView;

	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Dati relativi agli elementi della lista
		ic = getActivity().getIntent().getParcelableExtra("itemChildren");
		// The description is the raw HTML; setWebPageContent later replaces this field with the
		// rewritten page.
		webPage = ic.getDescription();
		
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.web_ui, null);
		webView = (WebView) root.findViewById(R.id.storage_web_view);
		setWebView(webView);
		return root;		
	}
	
	private void setWebView(WebView view){	
		WebSettings webSet = view.getSettings();
		webSet.setAllowFileAccess(true);	
		webSet.setBuiltInZoomControls(false);
		setJS(webSet);
		webSet.setDefaultTextEncodingName("UTF-8");

		// Must run before the load below, because it replaces webPage with the rewritten HTML that
		// is then loaded.
		setWebPageContent(webPage, webView);
		
		view.loadDataWithBaseURL(null, webPage, "text/html", "UTF-8", null);	
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setJS(WebSettings webSet){
		webSet.setJavaScriptEnabled(true);
	}
	
	protected void setWebPageContent(String page, WebView view){
		String appName = getString(R.string.app_name).replace(" ", "_");		
		if(ic.hasImage()){
			AssetManager am = getActivity().getAssets();
			AssetFileDescriptor afd = null;
			try {
				// Whether the item's image exists under assets decides if "../system/" points to
				// the APK assets or to the files directory.
				afd = am.openFd("original/"+ic.getImage());
			} catch (IOException e) {
				e.printStackTrace();
			}                             
			
			if(afd != null) {
				// L'asset esiste il percorso è invariato
				webPage = webPage.replace("../system/", "file:///android_asset/");
				
			}else if(webPage.contains("../system/")){
				// Impossibile trovare come asset quindi il percorso è all'interno del filesystem
				webPage = webPage.replace("../system/", "content://" + appName + "/" + getActivity().getFilesDir().getAbsolutePath() + "/");
						
			}else if(webPage.contains("original/")){
				// Impossibile trovare come asset quindi il percorso è all'interno del filesystem
				webPage = webPage.replace("original/", "content://" + appName + "/" + getActivity().getFilesDir().getAbsolutePath() + "/original/"); 	
			}
		}else{
			// L'intero contenuto va passato per il ContentProvider
			if(webPage.contains("../system/"))
				webPage = webPage.replace("../system/", "content://" + appName + "/" + getActivity().getFilesDir().getAbsolutePath() + "/");
			else if(webPage.contains("original/"))
				webPage = webPage.replace("original/", "content://" + appName + "/" + getActivity().getFilesDir().getAbsolutePath() + "/original/");	
		}
		Log.d( "webpage risultante", webPage );	
		//Sostituisco il nuovo percorso per i css
		webPage = webPage.replace("../stylesheets/", "content://" + appName + "/" + getActivity().getFilesDir().getAbsolutePath() + "/stylesheets/");

		int fontSize = getResources().getDimensionPixelSize(R.dimen.font_size);
		Log.d(TAG, "font-size: "+fontSize);
		int lineHeight = getResources().getDimensionPixelSize(R.dimen.line_height);
		Log.d(TAG, "line-height: "+lineHeight);
		
		// The style block is inserted only if the page contains "</head>"; otherwise the HTML is
		// left without it.
		webPage = webPage.replace("</head>", "<style type='text/css'> p{ font-size: " + fontSize + "px; line-height: " + lineHeight+"px; } body{ margin-bottom: " + lineHeight+"px;} iframe{ min-height: 500px; }</style></head>");   
	}
	
	@Override
	public void onDetach() {
		// Loads an empty URL before the reference is dropped, leaving the WebView blank when the
		// fragment detaches.
		webView.loadUrl("");
		webView = null;
		super.onDetach();
	}
}
