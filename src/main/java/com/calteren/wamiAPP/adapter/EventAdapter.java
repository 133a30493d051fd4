/*
 * Binds Event objects to recycled list rows that show an image, title, description, price label, a
 * from–to time line and an optional address block. getView fills a ViewHolder once per inflated
 * row and then runs one setter per field. Images are loaded with Picasso from the application's
 * root URL followed by the event's image or thumbnail file name, with a default events icon as
 * fallback. The constructor stores the application context in a static field that setImage and
 * setTimeDate read, so the field is shared by every EventAdapter and holds whatever the most
 * recent constructor set.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.List;

import settings.General;

public class EventAdapter extends ArrayAdapter<Event> {
    private static final String TAG = "EventAdapter";
    /**
     * Static, so each new adapter overwrites it. It holds the application context, not the
     * Activity passed in.
     */
    protected static Context context;
    protected int resource;

    /**
     * The context's Application must be General, because setImage casts the application context
     * to it.
     */
    public EventAdapter(final Context context,
                        final int resource,
                        final List<Event> items) {
        super(context, resource, items);
        this.resource = resource;
        EventAdapter.context = context.getApplicationContext();
    }

    @Override
    public View getView(final int position,
                        View convertView,
                        final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            final LayoutInflater li = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.eventTitle);
            holder.time = (TextView) convertView.findViewById(R.id.eventTime);
            holder.description = (TextView) convertView.findViewById(R.id.eventDescription);
            holder.price = (TextView) convertView.findViewById(R.id.eventPrice);
            holder.riv = (ImageView) convertView.findViewById(R.id.remoteImage);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.addressContainer = convertView.findViewById(R.id.addressContainer);
            holder.divider = convertView.findViewById(R.id.event_item_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WeakReference<Event> event = new WeakReference<>(getItem(position));

        setImage(holder, event);

        holder.title.setText(event.get().getTitle());
        holder.description.setText(event.get().getDescription());

        setFasciaPrezzo(holder, event);

        setTimeDate(holder, event);

        setAddress(holder, event);

        event.clear();

        return convertView;
    }

    /**
     * Prefers the full image over the thumbnail. The URL is getRootURL() followed directly by the
     * file name, with no separator added between them. The default icon serves as placeholder and
     * error image. With neither image, the default icon is loaded directly, which also replaces
     * any picture a recycled row still shows.
     */
    private void setImage(ViewHolder holder, WeakReference<Event> event) {
        if (event.get().hasImage() || event.get().hasThumb()) {
            String fileName;

            if (event.get().hasImage())
                fileName = event.get().getImage();
            else
                fileName = event.get().getThumb();

            StringBuilder imgUrl = new StringBuilder();
            imgUrl.append(((General) context)
                    .getRootURL()).append(fileName);

            Picasso.with(getContext()).load(imgUrl.toString())
                    .placeholder(R.drawable.default_icon_events_small)
                    .error(R.drawable.default_icon_events_small)
                    .into(holder.riv);
        } else {
            Picasso.with(getContext()).load(R.drawable.default_icon_events_small).into(holder.riv);
        }
    }


    /**
     * Shown only when the event has a fasciaPrezzo extra field. Even then, isFree takes priority
     * and the free string replaces the formatted value.
     */
    private void setFasciaPrezzo(ViewHolder holder, WeakReference<Event> event) {
        if (event.get().hasExtraFields() && event.get().getExtraFields().hasFasciaPrezzo()) {
            holder.price.setVisibility(View.VISIBLE);
            if (event.get().isFree())
                holder.price.setText(getContext().getString(R.string.free));
            else
                holder.price.setText(Utilities.formatFasciaPrezzo(
                        getContext(),
                        event.get().getExtraFields().getFasciaPrezzo()));
        } else {
            holder.price.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped when the layout has no address view. The divider and container are toggled together,
     * so no divider appears without an address block.
     */
    private static void setAddress(ViewHolder holder, WeakReference<Event> event) {
        if (holder.address != null) {
            if (event.get().hasExtraFields() && event.get().getExtraFields().hasIndirizzo()) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.addressContainer.setVisibility(View.VISIBLE);
                holder.address.setText(event.get().getExtraFields().getIndirizzo());
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.addressContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Joins the from_time string, the start time, the to_time string and the end time with single
     * spaces. For example, if those resources read "from" and "to", the line is "from 10:00 to
     * 12:00" for those times.
     */
    private static void setTimeDate(ViewHolder holder, WeakReference<Event> event) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.from_time)).append(" ")
                .append(event.get().getTimeStart()).append(" ")
                .append(context.getString(R.string.to_time)).append(" ")
                .append(event.get().getTimeEnd());
        holder.time.setText(sb.toString());
    }

    /**
     * Child views cached per inflated row in its tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView description;
        public TextView price;
        public ImageView riv;
        public TextView address;
        public View addressContainer;
        public View divider;
    }
}
