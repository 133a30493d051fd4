/*
 * Binds a list of ItemChildren to recycled row views, filling each row with a title, subtitle,
 * thumbnail, sponsored marker, badge, price or discount label, child count, distance and an open
 * or closed status panel. getView builds or reuses a ViewHolder and then calls one setter per
 * field. The distance and status setters finish on background work; their results are applied only
 * if the row's tag still holds the same item, so a recycled row is not overwritten with data for
 * an item it no longer shows. userLocation is set at construction and is shared by the distance
 * computation and the distance comparator. showPopupOrder lets the user pick an ordering, stores
 * it in orderChoice and re-sorts the adapter in place with the matching comparator.
 */
package com.calteren.wamiAPP.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class CustomAdapter extends ArrayAdapter<ItemChildren> {
    private static final String TAG = "CustomAdapter";
    /**
     * Layout resource inflated in getView each time there is no view to recycle.
     */
    protected int resource;
    /**
     * Reference point for distances. When it is null, DistanceItemChildrenComparator returns 0 for
     * every pair, so a distance sort leaves the order unchanged.
     */
    protected Location userLocation = null;
    /**
     * Index of the ordering last picked in showPopupOrder: 0 is default, 1 is alphabetical and 2
     * is distance. It preselects the dialog's radio button, and the constructors and clear() reset
     * it to 0.
     */
    protected int orderChoice = 0;
    /**
     * When true, getView skips the fixed row height and setThumbnail skips resizing the thumbnail,
     * so the layout's own sizes stay in effect.
     */
    private boolean isTablet;

    /**
     * Uses relativePosition as the reference point when one is given; otherwise a new
     * LocationFinder supplies the current location.
     */
    public CustomAdapter(final Context context, final int resource,
                         final List<ItemChildren> items, final Location relativePosition,
                         boolean isTablet) {
        super(context, resource, items);
        this.resource = resource;
        this.isTablet = isTablet;

        if (relativePosition != null) {
            userLocation = relativePosition;
        } else {
            userLocation = new LocationFinder(getContext()).getLocation();
        }
        orderChoice = 0;
    }

    /**
     * Same as the other constructor without relativePosition: the reference point comes from a new
     * LocationFinder.
     */
    public CustomAdapter(final Context context, final int resource,
                         final List<ItemChildren> items, final boolean isTablet) {
        super(context, resource, items);
        this.resource = resource;
        this.isTablet = isTablet;

        userLocation = new LocationFinder(getContext()).getLocation();
        orderChoice = 0;
    }

    /**
     * Resets orderChoice along with the items, so the next dialog preselects the default order
     * again.
     */
    @Override
    public void clear() {
        super.clear();
        orderChoice = 0;
    }

    /**
     * Inflates a row and caches its child views in a ViewHolder only when there is no view to
     * recycle; a recycled view reuses the holder kept in its tag. Views such as badge,
     * imgSponsored, items and fasciaPrezzo may be absent from the inflated layout, which is why
     * their setters check for null.
     */
    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            final LayoutInflater li = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root gets no layout params from the XML. On
            // phones, setItemHeight then supplies list layout params.
            convertView = li.inflate(resource, null);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.list_item_rel);
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.thumbnail);
            holder.labelTitle = (TextView) convertView
                    .findViewById(R.id.label_title);
            holder.labelSubtitle = (TextView) convertView
                    .findViewById(R.id.label_subtitle);
            holder.stato = (FrameLayout) convertView.findViewById(R.id.stato);
            holder.distanza = (TextView) convertView
                    .findViewById(R.id.distance);
            holder.items = (TextView) convertView.findViewById(R.id.items);
            holder.fasciaPrezzo = (TextView) convertView
                    .findViewById(R.id.fascia_prezzo);
            holder.imgSponsored = (ImageView) convertView
                    .findViewById(R.id.imgSponsored);
            holder.badge = (ImageView) convertView.findViewById(R.id.badge);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WeakReference<ItemChildren> ic = new WeakReference<ItemChildren>(getItem(position));

        Log.e(TAG, "marker: " + ic.get().getMarkerImage());

        if (!isTablet) {
            setItemHeight(ic.get(), holder);
        }

        setLabelTitle(ic.get(), holder);
        setLabelSubtitle(ic.get(), holder);
        setSponsored(ic.get(), holder);
        setThumbnail(ic.get(), holder);
        setDistance(ic.get(), holder);
        setNumberOfItems(ic.get(), holder);
        setFasciaPrezzo(ic.get(), holder);
        // The item is stored as the stato frame's tag before setStato starts its thread. The
        // posted runnables compare against this tag and drop any result meant for an item the row
        // no longer shows.
        holder.stato.setTag(ic.get());
        // Only non-special leaf items get a status panel. The frame is emptied in both branches so
        // a recycled row does not keep the panel inflated for its previous item.
        if (ic.get().isLeaf() && !ic.get().isSpecialItemChildren()) {
            if (holder.stato.getChildCount() > 0)
                holder.stato.removeAllViews();
            setStato(ic.get(), holder);
        } else {
            if (holder.stato.getChildCount() > 0)
                holder.stato.removeAllViews();
            holder.stato.setVisibility(View.GONE);
        }

        setBadge(ic.get(), holder);

        // This drops only the weak reference; the item itself stays in the adapter's list.
        ic.clear();

        return convertView;
    }

    /**
     * Shows the badge with the item's source preview through Utilities.setPicassoIcon, passing the
     * loading colour along. The badge is hidden when there is no preview, and nothing happens when
     * the layout has no badge view.
     */
    private void setBadge(ItemChildren ic, ViewHolder holder) {
        if (holder.badge != null) {
            Log.e(TAG, "badge: " + ic.toString());
            if (ic.hasSourcePreview()) {
                holder.badge.setVisibility(View.VISIBLE);
                Utilities.setPicassoIcon(holder.badge, ic.getSourcePreview(), R.color.final_page_image_loading);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the row container a fixed height, converted to pixels by Utilities.dpiToPixel.
     * Non-special leaves get 90 dp on small screens and 110 dp otherwise; every other row gets 85
     * dp. For example, a non-leaf row is 85 dp tall on any screen.
     */
    private void setItemHeight(ItemChildren ic, ViewHolder holder) {
        int px;

        if (ic.isLeaf() && !ic.isSpecialItemChildren()) {
            if (ScreenUtils.isSmallScreenSize(getContext()))
                px = Utilities.dpiToPixel(getContext(), 90);
            else
                px = Utilities.dpiToPixel(getContext(), 110);
        } else {
            px = Utilities.dpiToPixel(getContext(), 85);
        }

        final AbsListView.LayoutParams par = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, px);
        holder.container.setLayoutParams(par);
    }

    /**
     * Toggles the sponsored marker from isSponsored. It is skipped when the layout has no such
     * view.
     */
    private static void setSponsored(ItemChildren ic, ViewHolder holder) {
        if (holder.imgSponsored != null) {
            if (ic.isSponsored())
                holder.imgSponsored.setVisibility(View.VISIBLE);
            else
                holder.imgSponsored.setVisibility(View.GONE);
        }
    }

    /**
     * A discount label takes priority over a formatted fasciaPrezzo value. With neither, or with
     * no extra fields at all, the view is hidden so a recycled row does not keep the previous
     * item's text.
     */
    private void setFasciaPrezzo(ItemChildren ic, ViewHolder holder) {
        if (holder.fasciaPrezzo != null) {
            if (ic.hasExtraFields() && ic.getExtraFields().hasScontoLabel()) {
                Log.e(TAG, "--------------> setto lo sconto");
                setDiscountType(ic, holder);
            } else if (ic.hasExtraFields() && ic.getExtraFields().hasFasciaPrezzo()) {
                holder.fasciaPrezzo.setText(Utilities.formatFasciaPrezzo(getContext(), ic.getExtraFields().getFasciaPrezzo()));
                holder.fasciaPrezzo.setVisibility(View.VISIBLE);
            } else {
                holder.fasciaPrezzo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Repeats the caller's checks, so it hides the view correctly even when called on its own.
     */
    private void setDiscountType(ItemChildren ic, ViewHolder holder) {
        if (holder.fasciaPrezzo != null) {
            if (ic.hasExtraFields() && ic.getExtraFields().hasScontoLabel()) {
                Log.e(TAG, ic.getExtraFields().getScontoLabel());
                // Upper-cased with Locale.US so the result does not depend on the device locale;
                // for example, Turkish dotted-i rules do not apply.
                holder.fasciaPrezzo.setText(
                        ic.getExtraFields().getScontoLabel().toUpperCase(Locale.US)
                );
                holder.fasciaPrezzo.setVisibility(View.VISIBLE);
            } else {
                holder.fasciaPrezzo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles three cases. An item without a position hides the view. An item with a known
     * distance shows it at once in the user's preferred unit. Otherwise the view stays hidden
     * while an AsyncTask computes the distance from userLocation, stores it on the item and shows
     * it when done.
     */
    private void setDistance(final ItemChildren ic, final ViewHolder holder) {
        // Tagging the view with the item lets onPostExecute tell whether the row was rebound to
        // another item before the task finished.
        holder.distanza.setTag(ic);
        if (!ic.hasPosition()) {
            holder.distanza.setVisibility(View.GONE);
        } else if (ic.hasDistance()) {
            holder.distanza.setText(DistancePreferencesUtils.getPreferredDistanceString(getContext(), ic.getDistance()));
            holder.distanza.setVisibility(View.VISIBLE);
        } else {
            holder.distanza.setVisibility(View.GONE);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // The distance is stored on the item, not only on the view, so the value
                    // outlives this row.
                    ic.setDistance(userLocation.distanceTo(ic.getLocation()));
                    String dString = DistancePreferencesUtils.getPreferredDistanceString(getContext(), ic.getDistance());
                    return dString;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Compared by identity with the object tagged in setDistance. If the row now
                    // shows a different item, the result is dropped.
                    if (result != null && holder.distanza.getTag() == ic) {
                        // Re-checks leaf and position on the UI thread before showing the text;
                        // otherwise the view is hidden.
                        if (ic.isLeaf() && ic.hasPosition()) {
                            holder.distanza.setText(result);

                            if (!holder.distanza.getText().equals("")) {
                                holder.distanza.setVisibility(View.VISIBLE);
                            } else {
                                holder.distanza.setVisibility(View.GONE);
                            }
                        } else
                            holder.distanza.setVisibility(View.GONE);
                    }
                }
            }.execute();
        }
    }

    /**
     * Builds the child count, a space and then R.string.items when the count is above 1, or
     * R.string.item otherwise, so counts of 0 and 1 both take the singular string. The label is
     * shown only for non-leaf items that have children.
     */
    private void setNumberOfItems(ItemChildren ic, ViewHolder holder) {
        if (holder.items != null) {
            Log.e(TAG, "setNumberOfItems");
            final StringBuilder items = new StringBuilder();
            items.append(ic.getNumberOfChildren()).append(" ");
            if (ic.getNumberOfChildren() > 1)
                items.append(getContext().getResources().getString(
                        R.string.items));
            else
                items.append(getContext().getResources().getString(
                        R.string.item));

            if (!ic.isLeaf() && ic.hasChildren()) {
                holder.items.setText(items.toString());
                holder.items.setVisibility(View.VISIBLE);
                holder.items.setPadding(Utilities.dpiToPixel(getContext(), 5), 0, 0, 0);
            } else {
                holder.items.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On phones the thumbnail is resized to a square: 60 or 80 dp for non-special leaves depending
     * on screen size, and 60 dp for the rest. The bitmap is cleared before LoadCircularImageAsync
     * runs, so a recycled row does not show the previous item's image meanwhile. It is also
     * cleared when there is no thumbnail.
     */
    private void setThumbnail(ItemChildren ic, ViewHolder holder) {
        if (ic.hasThumbnail()) {
            if (!isTablet) {
                int px;

                if (ic.isLeaf() && !ic.isSpecialItemChildren()) {
                    if (ScreenUtils.isSmallScreenSize(getContext()))
                        px = Utilities.dpiToPixel(getContext(), 60);
                    else
                        px = Utilities.dpiToPixel(getContext(), 80);
                } else {
                    px = Utilities.dpiToPixel(getContext(), 60);
                }

                // Mutates the existing layout params, so the thumbnail keeps every other attribute
                // the layout set.
                ViewGroup.LayoutParams par = holder.thumbnail.getLayoutParams();
                par.height = px;
                par.width = px;
                holder.thumbnail.setLayoutParams(par);
            }

            holder.thumbnail.setImageBitmap(null);

            new LoadCircularImageAsync(getContext(), holder.thumbnail).setFileName(ic.getThumbnail(), (byte) 0).execute();
        } else {
            holder.thumbnail.setImageBitmap(null);
        }
    }

    /**
     * Only leaves show a subtitle. A leaf without one gets a single space, which also overwrites
     * text left over from a recycled row.
     */
    private static void setLabelSubtitle(ItemChildren ic, ViewHolder holder) {
        if (ic.isLeaf()) {
            holder.labelSubtitle.setVisibility(View.VISIBLE);
            if (ic.hasLabelSubtitle())
                holder.labelSubtitle.setText(ic.getLabelSubtitle());
            else
                holder.labelSubtitle.setText(" ");
        } else
            holder.labelSubtitle.setVisibility(View.GONE);
    }

    /**
     * The title also becomes the container's content description for accessibility. With no title,
     * the label is set to a single space, overwriting a recycled row's text.
     */
    private static void setLabelTitle(ItemChildren item, ViewHolder holder) {
        if (item.hasLabelTitle()) {
            holder.labelTitle.setText(item.getLabelTitle());
            holder.container.setContentDescription(item.getLabelTitle());
        } else
            holder.labelTitle.setText(" ");
    }

    /**
     * Items without opening periods hide the panel. Otherwise a new thread computes item.getStatus
     * and posts a runnable to the stato frame that inflates the aperto, chiuso or apre_alle layout
     * into it. Any other status value leaves the frame as getView emptied it.
     */
    private void setStato(final ItemChildren item, final ViewHolder holder) {
        if (!item.hasOpeningPeriod()) {
            holder.stato.setVisibility(View.GONE);
        } else {
            holder.stato.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater li = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Computed off the UI thread. The result is applied through View.post, which
                    // runs the runnable on the UI thread, where views may be changed.
                    short stato = item.getStatus(getContext());

                    switch (stato) {
                        case ItemChildren.OPEN:// aperto
                            holder.stato.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.stato.getTag() != item)
                                        return;
                                    // Clearing here stops two posts for the same item, from
                                    // repeated getView calls, from stacking two panels in the
                                    // frame.
                                    holder.stato.removeAllViews();
                                    Log.w("CustomAdapter",
                                            item.getLabelTitle() + " è aperto");
                                    li.inflate(R.layout.aperto, holder.stato);
                                    holder.stato.setVisibility(View.VISIBLE);
                                    holder.stato.invalidate();
                                }
                            });
                            break;
                        case ItemChildren.CLOSED:// chiuso
                            holder.stato.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.stato.getTag() != item)
                                        return;
                                    holder.stato.removeAllViews();
                                    Log.w("CustomAdapter",
                                            item.getLabelTitle() + " è chiuso");
                                    li.inflate(R.layout.chiuso, holder.stato);
                                    holder.stato.setVisibility(View.VISIBLE);
                                }
                            });
                            break;
                        case ItemChildren.OPENING_AT:// apre alle
                            holder.stato.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.stato.getTag() != item)
                                        return;
                                    holder.stato.removeAllViews();
                                    Log.w("CustomAdapter",
                                            item.getLabelTitle()
                                                    + " apre alle: "
                                                    + item.getNextOpeningHour());
                                    li.inflate(R.layout.apre_alle, holder.stato);
                                    // The text view is looked up inside the layout just inflated.
                                    // Its text becomes the open_at string, a space and the next
                                    // opening hour.
                                    final TextView apre = (TextView) holder.stato.findViewById(R.id.apre_alle);
                                    apre.setText(getContext().getResources()
                                            .getString(R.string.open_at)
                                            + " "
                                            + item.getNextOpeningHour());
                                    holder.stato.setVisibility(View.VISIBLE);
                                }
                            });
                            break;
                        default:
                            break;
                    }

                }
            }).start();
        }
    }

    /**
     * Offers the default and alphabetical orders, and adds a distance order only when
     * hasElementsPosition is true and Utilities reports a last known user position. The dialog
     * preselects orderChoice. A tap dismisses it, records the new index and sorts at once.
     * Cancelling, by back or by a touch outside, keeps the current order.
     */
    public void showPopupOrder(Activity activity, boolean hasElementsPosition) {
        String[] choices;
        if (hasElementsPosition && Utilities.isLastKnownUserPositionAvailable(activity)) {
            choices = new String[3];
            choices[2] = activity.getString(R.string.order_by_distance);
        } else
            choices = new String[2];

        choices[0] = activity.getString(R.string.suggested);
        choices[1] = activity.getString(R.string.order_alphabetically);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(choices, orderChoice,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                switch (which) {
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
                        }).create();

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * ArrayAdapter.sort sorts the backing list in place and by default notifies observers, so the
     * list redraws in the new order.
     */
    public void orderByDefaultOrder() {
        sort(new DefaultOrderItemChildrenComparator());
    }

    public void orderAlphabetically() {
        sort(new AlphabeticallyItemChildrenComparator());
    }

    public void orderByDistance() {
        sort(new DistanceItemChildrenComparator());
    }

    /**
     * Child views looked up once per inflated row and kept in the row's tag, so rebinding a
     * recycled row needs no findViewById calls.
     */
    private static class ViewHolder {
        public View container;
        public ImageView thumbnail;
        public TextView labelTitle;
        public TextView labelSubtitle;
        public FrameLayout stato;
        public TextView distanza;
        public TextView items;
        public TextView fasciaPrezzo;
        public TextView discount;
        public ImageView imgSponsored;
        public ImageView badge;
    }

    /**
     * Ascending by getOrderInBrothers. Equal values compare as 0, so the stable sort keeps their
     * current relative order.
     */
    class DefaultOrderItemChildrenComparator implements
            Comparator<ItemChildren> {
        @Override
        public int compare(ItemChildren child1, ItemChildren child2) {
            return child1.getOrderInBrothers() < child2.getOrderInBrothers() ? -1
                    : child1.getOrderInBrothers() > child2
                    .getOrderInBrothers() ? 1 : 0;
        }
    }

    /**
     * String.compareTo compares UTF-16 code units, so the order is case-sensitive: "Zebra" sorts
     * before "apple".
     */
    class AlphabeticallyItemChildrenComparator implements
            Comparator<ItemChildren> {
        @Override
        public int compare(ItemChildren child1, ItemChildren child2) {
            String title1 = child1.getLabelTitle();
            String title2 = child2.getLabelTitle();

            return title1.compareTo(title2);
        }

    }

    /**
     * Nearest first from userLocation, with distances in metres as Location.distanceTo returns
     * them. An item without a position counts as 1000 m away, so an item 1500 m away sorts after
     * one with no position.
     */
    class DistanceItemChildrenComparator implements Comparator<ItemChildren> {
        private float distance1;
        private float distance2;

        @Override
        public int compare(ItemChildren lhs, ItemChildren rhs) {
            // With no user location every pair compares equal, and the stable sort leaves the list
            // as it was.
            if (userLocation != null) {
                distance1 = 1000;
                distance2 = 1000;

                if (lhs.hasPosition()) {
                    final Location locLhs = new Location("lhs");
                    locLhs.setLatitude(lhs.getExtraFields().getLatitudine());
                    locLhs.setLongitude(lhs.getExtraFields().getLongitudine());
                    distance1 = userLocation.distanceTo(locLhs);
                }
                if (rhs.hasPosition()) {
                    final Location locRhs = new Location("rhs");
                    locRhs.setLatitude(rhs.getExtraFields().getLatitudine());
                    locRhs.setLongitude(rhs.getExtraFields().getLongitudine());
                    distance2 = userLocation.distanceTo(locRhs);
                }

                // Maps the float difference to -1, 0 or 1. For example, 250 m against 900 m gives
                // -650 and so -1, putting the first item ahead.
                return distance1 - distance2 < 0 ? -1 : (distance1 - distance2) != 0
                        ? 1 : 0;
            }

            return 0;
        }
    }
}
