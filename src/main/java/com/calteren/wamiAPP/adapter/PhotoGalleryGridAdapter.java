/*
 * Shows a grid of gallery thumbnails, one cell per image path string in the list. Each cell reuses
 * a ViewHolder stored in its tag and asks its SquaredRemoteImageView to fetch the thumbnail,
 * showing a square placeholder in the meantime.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calteren.wamiAPP.CustomUI.SquaredRemoteImageView;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;

import java.util.List;

import settings.General;

public class PhotoGalleryGridAdapter extends ArrayAdapter<String> {
    private static final String TAG = "PhotoGalleryGridAdapter";
    private int resource;
    private List<String> list;
    /**
     * Kept to reach the application object, which supplies the thumbnail base URL in getView.
     */
    private Context context;

    public PhotoGalleryGridAdapter(Context context, int resource, List<String> list) {
        super(context, resource, list);

        this.context = context;
        this.resource = resource;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.remoteImageView = (SquaredRemoteImageView) convertView.findViewById(R.id.remoteImageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String img = this.getItem(position);

        // A null path leaves the cell as it was when inflated or last bound.
        if (img != null) {
            Log.d(TAG, img);

            // Set before the remote load so the placeholder shows until the bitmap arrives.
            holder.remoteImageView.setDefaultImageResId(R.drawable.placeholder_squared);

            // thumbnail url is the gallery thumbnail base url followed by the image path
            holder.remoteImageView.setRemoteImageBitmap(new StringBuilder(String.valueOf(((General) context.getApplicationContext()).getGalleryThumbnailURL())).append(img).toString(), img);
        }

        return convertView;
    }

    private static class ViewHolder {
        public SquaredRemoteImageView remoteImageView;
    }
}
