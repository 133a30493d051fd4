/*
 * Shows each typology as a coloured, button-like label with its title, turned grey when its option
 * is active. getView reuses a ViewHolder kept in the row's tag. It asks AmerigoPrefHelper whether
 * the option is active, using the item's subtitle as the option key.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.amerigo.AmerigoPrefHelper;
import com.calteren.wamiAPP.json.category.ItemChildren;

import java.lang.ref.WeakReference;
import java.util.List;

public class SettingsTypologyAdapter extends ArrayAdapter<ItemChildren> {
    private int resource;
    /**
     * Created once from the constructor's context and queried on every bind.
     */
    private AmerigoPrefHelper amerigoPrefHelper;

    public SettingsTypologyAdapter(Context context, int resource, List<ItemChildren> items) {
        super(context, resource, items);
        this.resource = resource;
        amerigoPrefHelper = new AmerigoPrefHelper(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.button = (TextView) convertView.findViewById(R.id.type_button);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The list still holds the item, so the weak reference resolves until it is cleared at the
        // end of the method.
        final WeakReference<ItemChildren> itemReference = new WeakReference<>(this.getItem(position));
        final String name = itemReference.get().getTitle();
        final int color = itemReference.get().getColor();

        holder.button.setText(name);

        // Both branches set a colour because a recycled row keeps the previous one. An active
        // option shows light grey; an inactive one shows the category's own colour.
        if (!amerigoPrefHelper.isOptionActive(itemReference.get().getSubtitle())) {
            holder.button.setBackgroundColor(color);
        } else {
            holder.button.setBackgroundColor(Color.LTGRAY);
        }

        itemReference.clear();

        return convertView;
    }

    private static class ViewHolder {
        public TextView button;
    }
}
