/*
 * Lists other guides in a list fragment whose guide data is pushed in by the host activity. Once
 * the activity exists, it adds an error header, a title header and two footers, and starts the
 * activity's CMS info task with the title header and the create-guide footer. setGuides stores the
 * list and rebuilds the adapter, and showError reveals the hidden error header. A tapped guide
 * opens in a web activity.
 */
package com.calteren.wamiAPP.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.calteren.wamiAPP.OtherGuidesActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.OtherGuidesAdapter;
import com.calteren.wamiAPP.json.WamiGuide;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

public class OtherGuidesFragment extends SherlockListFragment implements
		OtherGuidesActivity.OtherGuidesInterface {

	private static final String TAG = "OtherGuidesFragment";

	private ArrayList<WamiGuide> guides;
	private TextView errorHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.other_guides_fragment, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		setupListView();
		// Reapplies guides that arrived before the view existed, since setAdapter skips while
		// there is no view.
		if (guides != null && guides.size() > 0) {
			Log.d(TAG, "guides già presenti");
			setAdapter();
		}
	}

	/**
	 * Inflater i layout: header, footer. Avvia la task per le informazioni
	 * del CMS.
	 */
	private void setupListView() {
		if (getListView() != null) {
			View header = getActivity().getLayoutInflater().inflate(
					R.layout.error_header_view, null);
			errorHeader = (TextView) header
					.findViewById(R.id.txtView_errore_header);
			errorHeader.setText(R.string.no_guides_found);
			errorHeader.setVisibility(View.GONE);
			// All headers and footers are added before any adapter is set, which older platform
			// versions require.
			getListView().addHeaderView(header);
			header = getActivity().getLayoutInflater().inflate(
					R.layout.other_guides_header, null);
			getListView().addHeaderView(header);
			View footer_create_guide = getActivity().getLayoutInflater()
					.inflate(R.layout.wami_contact_create_guide_banner, null);
			getListView().addFooterView(footer_create_guide);
			View footer = getActivity().getLayoutInflater().inflate(
					R.layout.other_guides_footer, null);
			getListView().addFooterView(footer);
			// header now refers to the title header, not the error header, so that is the view the
			// task receives.
			new OtherGuidesActivity.AsyncTaskCMSInfoJSON().execute(getActivity(), header, footer_create_guide);
			ImageView imgv = (ImageView) header
					.findViewById(R.id.img_other_guides_header);
			Bitmap icon = Utilities.getCircularCroppedBitmap(BitmapFactory
					.decodeResource(getActivity().getResources(),
							R.drawable.wami_guides));
			if (icon != null) {
				imgv.setImageBitmap(icon);
			} else {
				imgv.setImageResource(android.R.color.transparent);
			}
		}
	}

	private void setAdapter() {
		if (getActivity() != null && getView() != null) {

			OtherGuidesAdapter adapter = new OtherGuidesAdapter(
					getActivity(),
					R.layout.other_guides_list_item, guides);
			getListView().setAdapter(adapter);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position,
			long id) {
		// The row id is used as the index into guides instead of the position, which counts the
		// two headers. Header and footer rows carry id -1 under the list's header wrapper and fail
		// the range check.
		if (id < guides.size() && id >= 0) {
			Log.d(TAG, "onListItemClick");
			Utilities.performHapticFeedBack(getActivity(), v);
			OtherGuidesActivity.startUrlWebActivity(getActivity(), guides.get((int) id));
		}
	}

	@Override
	public void showError() {
		Log.d(TAG, "showError");
		// errorHeader exists only after setupListView has run with a list view.
		errorHeader.setVisibility(View.VISIBLE);
	}

	@Override
	public void setGuides(ArrayList<WamiGuide> guides) {
		Log.d(TAG, "setGuides");
		// The list is kept even when setAdapter skips for lack of an activity or view;
		// onActivityCreated then applies it.
		this.guides = guides;
		setAdapter();
	}
}
