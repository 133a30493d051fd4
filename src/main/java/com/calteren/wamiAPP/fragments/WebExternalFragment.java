/*
 * Shows a web page in a WebView with JavaScript enabled and sends every link followed from that
 * page to a new WebExternalActivity instead of loading it in place. loadURL works only after
 * onCreateView, since that is where webView is set.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.log.Log;

public class WebExternalFragment extends SherlockFragment {

	private static final String TAG = "WebExternalFragment";
	
	private WebView webView;
	/**
	 * The URL that loadURL last received.
	 */
	private String  url;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate( R.layout.web_external_fragment, container, false);
		webView = (WebView)view.findViewById(R.id.web_view);
		setWebView();
		
		return view;
	}
	
	public void loadURL(String url){
		Log.d(TAG, "LoadURL - url: "+url);
		this.url = url;
		webView.loadUrl( this.url );
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(){	
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
        		// Returning true keeps this WebView on its page; the link opens in a new activity
        		// that gets the URL and the title copied from the current activity's intent.
        		startExternalWebActivity( url );
            	return true; 
            }
			
			@Override
			public void onPageFinished(WebView view, String url){
				// getView may be null once the fragment's view is gone; the loading layout is
				// hidden, and the cache and history cleared, only when it is found.
				if (getView() != null && getView().findViewById(R.id.loading_layout) != null){
					getView().findViewById(R.id.loading_layout).setVisibility(View.GONE);
					view.clearCache(true);
					view.clearHistory();
				}
		    }
			
		});
	}
	
	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		// Stops any page still loading when the fragment leaves the screen; onPause does the same.
		webView.stopLoading();
	}
	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		webView.stopLoading();
	}

	protected void startExternalWebActivity (String url){
		Intent intent = new Intent(getActivity(), WebExternalActivity.class );
		intent.putExtra( "url",  url);
		intent.putExtra( "title", getActivity().getIntent().getStringExtra(WebExternalActivity.EXTRA_TITLE));
		startActivity(intent);
		getActivity().overridePendingTransition( R.anim.dx_to_sx, R.anim.back_exit);
	}
}
