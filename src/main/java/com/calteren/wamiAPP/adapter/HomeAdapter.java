/*
 * Binds a list of ItemChildren into rows whose layout resource, chosen by the caller, decides
 * which optional views exist. getView fills or reuses a ViewHolder, then runs one setter per part
 * of the row: title, subtitle, icon, distance, price or discount, colour line, sponsored mark,
 * opening status, image, click listeners and badge. The user's location is read once in the
 * constructor and reused for every background distance calculation, and each computed distance is
 * cached on the item. showPopupOrder lets the user pick an ordering, remembers the choice in
 * orderChoice, and calls one of three sort methods, each backed by its own comparator.
 */
package com.calteren.wamiAPP.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.MainActivityCityB;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;

import org.mapsforge.core.model.GeoPoint;

/**
 * Adapter for main screens
 */
@SuppressLint("NewApi")
public class HomeAdapter extends ArrayAdapter<ItemChildren> {
	private static final String TAG = "HomeAdapter";
	/**
	 * Read once at construction and read by every distance task that setDistance starts; it is not
	 * refreshed afterwards.
	 */
	protected Location userLocation = null;
	/**
	 * Layout inflated for each new row; views it does not contain come back as null from
	 * findViewById, which is why several setters check their holder field first.
	 */
	protected int resource; 
	
	/**
	 * Index of the current ordering in the popup (0 suggested, 1 alphabetical, 2 distance), used
	 * to pre-check the matching option when the popup is shown again.
	 */
	protected int orderChoice = 0;
	
	public HomeAdapter(Context context, int textViewResourceId,
			ArrayList<ItemChildren> elements, boolean isTablet) {
		super(context, textViewResourceId, elements);
		resource = textViewResourceId;
		userLocation = new LocationFinder(getContext()).getLocation();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means layout params from the row's root element are not
			// applied by a parent.
			convertView = li.inflate(resource, null);
		
			holder = new ViewHolder();
			// Every lookup runs once per new row, and the holder is kept as the view's tag, so
			// recycled rows skip findViewById entirely.
			holder.layout = convertView.findViewById(R.id.list_item_rel);
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
			holder.labelTitle = (TextView)convertView.findViewById(R.id.label_title);
			holder.labelSubtitle = (TextView)convertView.findViewById(R.id.label_subtitle);
			holder.stato = (FrameLayout)convertView.findViewById(R.id.stato);
			holder.distanza = (TextView)convertView.findViewById(R.id.distance);
			holder.fasciaPrezzo = (TextView)convertView.findViewById(R.id.fascia_prezzo);
			holder.backImage = (ImageView)convertView.findViewById(R.id.backImage);
			holder.line = convertView.findViewById(R.id.line);
			holder.navigate = convertView.findViewById(R.id.navigate);
			holder.details = convertView.findViewById(R.id.details);
			holder.imgRound = (ImageView)convertView.findViewById(R.id.imgRound);
			holder.sponsored = convertView.findViewById(R.id.imgSponsored);
			holder.badge = (ImageView)convertView.findViewById(R.id.badge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		WeakReference<ItemChildren> ic = new WeakReference<ItemChildren>(getItem(position));
		setLabelTitle(ic.get(), holder);
		setLabelSubtitle(ic.get(), holder);
		setRootIcon(ic.get(), holder);
		setDistance(ic.get(), holder);
		setFasciaPrezzo(ic.get(), holder);
		setLineColor(ic.get(), holder);
		setSponsored(ic.get(), holder);
		// Only leaf items that are not special get an opening-status badge; other rows hide the
		// container. Both branches clear the container first because setStato inflates into it,
		// and a recycled row would otherwise stack a new badge on top of the old one.
		if(ic.get().isLeaf() && !ic.get().isSpecialItemChildren()){
			if(holder.stato.getChildCount() > 0){
				holder.stato.removeAllViews();
			}
			setStato(ic.get(), holder);
		}else{
			if(holder.stato.getChildCount() > 0){
				holder.stato.removeAllViews();
			}
			holder.stato.setVisibility(View.GONE);
		}
		// A layout with a backImage view shows a full background picture; layouts without one fall
		// back to the circular image in imgRound.
		if(holder.backImage != null){
			setBackgroundImage(ic.get(), holder);
		}else{
			setRoundImage(ic.get(), holder);
		}
		setNavigateListener(ic.get(), holder.navigate);
		setSaveListener(ic.get(), holder.save);
		setDetailsListener(ic.get(), holder.details);
		setBadge(ic.get(), holder);
		ic.clear();ic = null;
		return convertView;
	}
	/**
	 * Tapping the details view gives haptic feedback and opens OfflineFinalPageActivity for this
	 * item through Utilities.selectAction.
	 */
	private void setDetailsListener(final ItemChildren itemChildren,View details) {
		if(details != null){
			details.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utilities.performHapticFeedBack(getContext(),v);		
					Utilities.selectAction(getContext(),OfflineFinalPageActivity.class,itemChildren);
				}
			});
		}
	}
	private void setSaveListener(final ItemChildren itemChildren, View save) {
	}
	/**
	 * The click handler builds a GeoPoint from the item's extra-field latitude and longitude and
	 * asks the hosting MainActivityCityB to open the map on that marker, so the adapter's context
	 * must be that activity.
	 */
	private void setNavigateListener(final ItemChildren itemChildren,View details) {
		if(details != null){
			details.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.w(TAG,"clicked on details");
					GeoPoint geopoint = new GeoPoint(itemChildren.getExtraFields().getLatitudine(), itemChildren.getExtraFields().getLongitudine());
					
					((MainActivityCityB)getContext()).openMapAndFocusMarker(geopoint, itemChildren);
				}
			});
		}
	}
	private static void setLineColor(ItemChildren itemChildren, ViewHolder holder) {
		if(holder.line != null){
			holder.line.setBackgroundColor(itemChildren.getColor());
		}
	}

	private static void setSponsored(ItemChildren itemChildren, ViewHolder holder) {
		if(holder.sponsored != null){
			if(itemChildren.isSponsored()){
				holder.sponsored.setVisibility(View.VISIBLE);
			}else{
				holder.sponsored.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Without an image, the loading colour resource is loaded through Picasso, so the view shows
	 * that colour instead of a stale picture from a recycled row.
	 */
	private void setBackgroundImage(ItemChildren itemChildren,
			ViewHolder holder) {
		if(itemChildren.hasImage()){
			Utilities.setPicassoImage(holder.backImage,itemChildren.getImage(),R.color.main_item_image_loading);
		}else{
			Picasso.with(getContext()).load(R.color.main_item_image_loading).into(holder.backImage);
		}
	}
	
	/**
	 * Thumbnails are cropped into circles by LoadCircularImageAsync, which reads them from the
	 * icon folder in assets or in app storage.
	 */
	private void setRoundImage(ItemChildren itemChildren, ViewHolder holder) {
		if(itemChildren.hasThumbnail()){
			new LoadCircularImageAsync(getContext(),holder.imgRound).setFileName(itemChildren.getThumbnail(), LoadCircularImageAsync.ICON).execute();
		}else{
			Picasso.with(getContext()).load(R.color.main_item_image_loading).into(holder.imgRound);
		}
	}

	private void setFasciaPrezzo(ItemChildren itemChildren, ViewHolder holder) {
		if(holder.fasciaPrezzo != null){
			// a discount label takes precedence over the price range
			if (itemChildren.hasExtraFields() && itemChildren.getExtraFields().hasScontoLabel()) {
				setDiscountType(itemChildren, holder);
			} else
				if (itemChildren.hasExtraFields() &&itemChildren.getExtraFields().hasFasciaPrezzo()) {
					holder.fasciaPrezzo.setText(Utilities.formatFasciaPrezzo(getContext(),itemChildren.getExtraFields().getFasciaPrezzo()));
					holder.fasciaPrezzo.setVisibility(View.VISIBLE);
				} else {
					holder.fasciaPrezzo.setVisibility(View.GONE);
				}
		}
	}

	/**
	 * Writes the discount label in upper case into the same TextView used for the price range.
	 */
	private void setDiscountType(ItemChildren itemChildren,ViewHolder holder) {
		if(holder.fasciaPrezzo != null){
			if (itemChildren.hasExtraFields() && itemChildren.getExtraFields().hasScontoLabel()) {
				holder.fasciaPrezzo.setText(itemChildren.getExtraFields().getScontoLabel().toUpperCase());
				holder.fasciaPrezzo.setVisibility(View.VISIBLE);
			} else {
				holder.fasciaPrezzo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Three outcomes: no position gives an empty label, a cached distance is formatted at once,
	 * and otherwise a background task computes the distance from userLocation and stores it on the
	 * item, so the next bind of that item takes the cached path.
	 */
	private void setDistance(final ItemChildren itemChildren, final ViewHolder holder) {
		if(holder != null && holder.distanza != null && itemChildren != null){
			// Tagging the TextView with its item lets the background task detect that the row was
			// reused for another item before it finished.
			holder.distanza.setTag(itemChildren);
			if(!itemChildren.hasPosition()){
				holder.distanza.setText("");
			}else if(itemChildren.hasDistance()){
				holder.distanza.setText(DistancePreferencesUtils.getPreferredDistanceString(getContext(), itemChildren.getDistance()));
			}else
				// compute and cache the distance off the UI thread
				new AsyncTask<Void, Void, String>(){
				
					@Override
					protected String doInBackground(Void... params) {
						itemChildren.setDistance(userLocation.distanceTo(itemChildren.getLocation()));
						String dString = DistancePreferencesUtils.getPreferredDistanceString(getContext(), itemChildren.getDistance());
						return dString;
					}
	
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// The row was recycled to show a different item while the task ran, so
						// this result belongs to another row and is dropped.
						if(holder.distanza.getTag() != itemChildren){
							return;
						}
						if(result != null){
							holder.distanza.setText(result);
						}else{
							holder.distanza.setText("");
						}
					}
					
				}.execute();
		}
	}

	private void setRootIcon(ItemChildren itemChildren, ViewHolder holder) {
		if(holder.thumbnail != null){
			// The root icon is cropped to a circle off the UI thread; items without one get the
			// rounded placeholder at once.
			if(itemChildren.hasRootIcon()){
				new LoadCircularImageAsync(getContext(),holder.thumbnail).setFileName(itemChildren.getRootIcon(), LoadCircularImageAsync.ICON).execute();
			}else{
				holder.thumbnail.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_rounded));
			}
		}
	}

	private static void setLabelSubtitle(ItemChildren itemChildren, ViewHolder holder) {
		if(itemChildren.hasParentName()){
			holder.labelSubtitle.setText(itemChildren.getParentName());
		}else{
			holder.labelSubtitle.setText(" ");
		}
	}

	private static void setLabelTitle(ItemChildren item, ViewHolder holder) {
		if(item.hasLabelTitle()){
			holder.labelTitle.setText(item.getLabelTitle());
			holder.layout.setContentDescription(item.getLabelTitle());
		}else{
			holder.labelTitle.setText(" ");
		}
	}

	/**
	 * Inflates into the holder's FrameLayout a badge layout chosen by the item's status: open,
	 * closed, or opening-at with the next opening hour filled in. The period-not-available case
	 * reuses the open layout. Any other status inflates nothing and leaves visibility as it was.
	 */
	private void setStato(ItemChildren item,ViewHolder holder) {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		short stato = item.getStatus(getContext());
		switch(stato){
		case ItemChildren.OPEN:
		{
			Log.w(TAG,item.getLabelTitle() + " \u00e8 aperto");
			li.inflate(R.layout.aperto, holder.stato);
			holder.stato.setVisibility(View.VISIBLE);
			holder.stato.invalidate();
			break;
		}
		case ItemChildren.CLOSED:
		{
			Log.w(TAG,item.getLabelTitle() + " \u00e8 chiuso");

			li.inflate(R.layout.chiuso, holder.stato);
			holder.stato.setVisibility(View.VISIBLE);
			break;
		}
		case ItemChildren.OPENING_AT:
		{
			Log.w(TAG,item.getLabelTitle() + " apre alle: "+item.getNextOpeningHour());

			li.inflate(R.layout.apre_alle, holder.stato);
			TextView apre = (TextView)holder.stato.findViewById(R.id.apre_alle);
			apre.setText(getContext().getResources().getString(R.string.open_at) + " " + item.getNextOpeningHour());
			holder.stato.setVisibility(View.VISIBLE);
			break;
		}
		case ItemChildren.PERIOD_NOT_AVAILABLE:
		{
			Log.w(TAG,item.getLabelTitle() + " non periodo di apertura");

			li.inflate(R.layout.aperto, holder.stato);
			holder.stato.setVisibility(View.VISIBLE);
			holder.stato.invalidate();
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Rows whose layout has no badge view skip this; otherwise the source preview icon is loaded
	 * through Picasso, or the badge is hidden when the item has none.
	 */
	private void setBadge(ItemChildren item,ViewHolder holder) {
		if(holder.badge == null)
			return;
		Log.e(TAG,"badge: " +  item.toString());
		if(item.hasSourcePreview()){
			holder.badge.setVisibility(View.VISIBLE);
			Utilities.setPicassoIcon(holder.badge, item.getSourcePreview(), R.color.final_page_image_loading);
		}else
			holder.badge.setVisibility(View.GONE);
	}
	
	/**
	 * Holds the row's child views so getView can reuse them; fields stay null when the row layout
	 * lacks the matching id.
	 */
	private static class ViewHolder{
		public ImageView thumbnail;
		public TextView labelTitle;
		public TextView labelSubtitle;
		public FrameLayout stato;
		public TextView distanza;
		public TextView fasciaPrezzo;
		public ImageView backImage;
		public View layout;
		public View line;
		public View navigate;
		public View save;
		public View details;
		public ImageView imgRound;
		public View sponsored;
		public ImageView badge;
	} 
	
	
	/**
	 * The distance option is offered only when the caller says the elements carry positions and a
	 * last known user position exists; otherwise the array has two entries, so indices 0 and 1
	 * keep the same meaning either way. Picking an option closes the dialog, stores the index in
	 * orderChoice and re-sorts the adapter.
	 */
	public void showPopupOrder(Activity activity,boolean hasElementsPosition){
		String [] choices;
		if(hasElementsPosition && Utilities.isLastKnownUserPositionAvailable(activity)){
			choices = new String[3];
			choices[2] = activity.getString(R.string.order_by_distance);
		}
		else
			choices =  new String[2];
		
		choices[0] = activity.getString(R.string.suggested);
		choices[1] = activity.getString(R.string.order_alphabetically);
								
		AlertDialog dialog = new AlertDialog.Builder(activity).
				setSingleChoiceItems(choices, orderChoice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch(which){
							case 0:
								orderChoice = 0;
								orderByDefaultOrder();
								break;
							case 1:
								orderChoice = 1;
								orderAlphabetically();
								break;
							case 2:
								orderChoice = 2;
								orderByDistance();
								break;
							default:
								break;
						}
					
					}
				})
				.create();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
	}
	
	public void orderByDefaultOrder(){
		sort(new DefaultOrderItemChildrenComparator());
	}
	
	public void orderAlphabetically(){
		sort(new AlphabeticallyItemChildrenComparator());
	}

	/**
	 * Uses the network provider's last known location, not userLocation, as the reference point.
	 */
	public void orderByDistance() {
		sort( new DistanceItemChildrenComparator(getContext()));
	}
	
	/**
	 * Orders items by straight-line distance from the user, nearest first. Items without a
	 * position are treated as 1000 m away: a place at 500 m sorts before one without position,
	 * which sorts before a place at 2 km. With no last known location every pair compares equal.
	 */
	class DistanceItemChildrenComparator implements Comparator<ItemChildren>{

		private Location userPosition;

		/**
		 * Scratch values kept as fields and overwritten on each compare call.
		 */
		private float distance1;

		private float distance2;

		public DistanceItemChildrenComparator(Context context) {
			userPosition = ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		@Override
		public int compare(ItemChildren lhs, ItemChildren rhs) {
			int i = 0;
			if(userPosition != null){
				distance1 = Float.valueOf(1000.0F);
				distance2 = Float.valueOf(1000.0F);
				if(lhs.hasPosition()){
					Location locLhs = new Location("lhs");
					locLhs.setLatitude(lhs.getExtraFields().getLatitudine());
					locLhs.setLongitude(lhs.getExtraFields().getLongitudine());
					distance1 = userPosition.distanceTo(locLhs);
				}
				if(rhs.hasPosition()){
					Location locRhs = new Location("lhs");
					locRhs.setLatitude(rhs.getExtraFields().getLatitudine());
					locRhs.setLongitude(rhs.getExtraFields().getLongitudine());
					distance2 = userPosition.distanceTo(locRhs);
				}
				// Compares the float difference rather than returning it cast to int, so two
				// distances 0.4 m apart still give -1 or 1 instead of 0.
				if(distance1 - distance2 < 0 ){
					i =  -1;
				}else if(distance1 - distance2 == 0 ){
					i = 0;
				}else{
					i =  1;
				}
			}
			return i;
		}
		
	}
	
	/**
	 * Sorts by each item's getOrderInBrothers value, ascending, with equal values comparing as 0.
	 */
	class DefaultOrderItemChildrenComparator implements Comparator<ItemChildren>{

		@Override
		public int compare(ItemChildren child1, ItemChildren child2) {
			
			return (child1.getOrderInBrothers() < child2.getOrderInBrothers()
					) ? -1
					: (child1.getOrderInBrothers() > child2.getOrderInBrothers()
					) ? 1
					: 0;
		}
	
	}
	
	/**
	 * String.compareTo compares by character code, so upper-case titles sort before lower-case
	 * ones: "Zoo" comes before "apple".
	 */
	class AlphabeticallyItemChildrenComparator implements Comparator<ItemChildren>{

		@Override
		public int compare(ItemChildren child1, ItemChildren child2) {
			
			String title1,title2;
			title1 = child1.getLabelTitle();
			title2 = child2.getLabelTitle();
		
			int i = title1.compareTo(title2);
			return i;
		}
		
	}
	
}
