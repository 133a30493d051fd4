/*
 * Fills recycled rows from a list of Extra values, each giving a title, a text and a drawable
 * resource id for the row's icon. getView caches the three child views in a ViewHolder kept in the
 * row's tag and rebinds them on every call.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;

import java.util.List;

public class ExtraAdapter extends ArrayAdapter<Extra> {
    private int resource;
    /**
     * Context passed to the constructor; getView uses its resources to load each Extra's drawable.
     */
    private Context context;

    public ExtraAdapter(final Context context,
                        final int resource, final List<Extra> extras) {
        super(context, resource, extras);
        this.resource = resource;
        this.context = context;
    }

    @Override
    public View getView(final int position,
                        View convertView,
                        final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            final LayoutInflater li = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(resource, null);
            holder = new ViewHolder();
            holder.textExtra = (TextView) convertView
                    .findViewById(R.id.textExtra);
            holder.titleExtra = (TextView) convertView
                    .findViewById(R.id.titleExtra);
            holder.imageExtra = (ImageView) convertView
                    .findViewById(R.id.imageExtra);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A NullPointerException anywhere in binding, such as a null item or a child view absent
        // from the layout, is caught and logged. The row is then returned with whatever it showed
        // before.
        try {
            final Extra extra = getItem(position);

            holder.titleExtra.setText(extra.getTitle());
            holder.textExtra.setText(extra.getText());

            // The icon comes from the resource id the Extra carries, resolved through the
            // constructor's context rather than getContext().
            holder.imageExtra.setImageDrawable(
                    context.getResources().getDrawable(extra.getResource()));
        } catch (NullPointerException e) {
            Log.d("ExtraAdapter", "no item");
        }

        return convertView;
    }

    /**
     * Holds the row's icon, text and title views so rebinding needs no lookups.
     */
    static class ViewHolder {
        public ImageView imageExtra;
        public TextView textExtra;
        public TextView titleExtra;
    }
}
