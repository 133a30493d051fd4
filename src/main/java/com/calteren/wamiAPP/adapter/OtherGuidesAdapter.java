/*
 * Lists guides as rows with a name, a place and an image, and shows guides that are not activated
 * in greyscale. getView binds the texts and sets whether the row is clickable. setBackgroundImage
 * looks for the guide's first image among the bundled assets first, then in the app's files
 * directory, and otherwise falls back to a placeholder. The adapter is itself the Picasso
 * Transformation applied to non-activated guides, so transform and key serve those loads.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.WamiGuide;
import com.calteren.wamiAPP.log.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class OtherGuidesAdapter extends ArrayAdapter<WamiGuide> implements Transformation {
    /**
     * One Picasso instance, obtained at construction and reused for every row.
     */
    protected Picasso picasso;
    private int resource;

    public OtherGuidesAdapter(Context context, int resource, List<WamiGuide> objects) {
        super(context, resource, objects);
        this.resource = resource;
        picasso = Picasso.with(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.guideName = (TextView) convertView.findViewById(R.id.txt_guide_name);
            holder.placeName = (TextView) convertView.findViewById(R.id.txt_guide_place);
            holder.imgGuide = (ImageView) convertView.findViewById(R.id.img_guide);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WeakReference<WamiGuide> guide = new WeakReference<WamiGuide>(this.getItem(position));

        // A clickable row view consumes its own taps. So only rows of guides with a URL leave taps
        // to the list's item-click handling.
        if (guide.get().hasURL()) {
            convertView.setClickable(false);
        } else {
            convertView.setClickable(true);
        }

        holder.guideName.setText(guide.get().name);
        holder.placeName.setText(guide.get().place);
        holder.imgGuide.setContentDescription(guide.get().name);

        // Only the first entry of guide_images is shown. Guides without images get the placeholder
        // directly.
        if (guide.get().hasImages()) {
            setBackgroundImage(holder, guide.get(), guide.get().guide_images[0].other_guide_file_name);
        } else {
            // fit() scales the image to the ImageView's size. Loading the placeholder explicitly
            // also replaces any image a recycled row still showed.
            picasso
                    .load(R.drawable.other_guides_placeholder)
                    .fit()
                    .into(holder.imgGuide, null);
        }

        return convertView;
    }

    private void setBackgroundImage(final ViewHolder holder, final WamiGuide guide, final String fileName) {
        final String assetURL = "file:///android_asset/other_guides/" + fileName;
        final OtherGuidesAdapter adapter = this;

        Log.d(getClass().getName(), assetURL);

        RequestCreator creator;
        // Activated guides load in colour; the others go through transform() below.
        if (guide.activated) {
            creator = picasso.load(assetURL);
        } else {
            creator = picasso.load(assetURL).transform(this);
        }

        creator
                .fit()
                .placeholder(R.drawable.other_guides_placeholder)
                .into(holder.imgGuide, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // Reached when the asset is missing or cannot be decoded. The same file
                        // name is then tried under filesDir/other_guides.
                        Log.e(getClass().getName(), "Icona non trovata negli asset");
                        String fsURL = new StringBuilder(getContext().getFilesDir().toString()).append("/").append("other_guides").append("/").append(fileName).toString();
                        Log.d(getClass().getName(), fsURL);

                        File f = new File(fsURL);
                        // Every failure path ends on the placeholder: a missing file, a failed
                        // file load, or a NullPointerException while building the request.
                        if (f.exists()) {
                            try {
                                RequestCreator creator;
                                if (guide.activated) {
                                    creator = picasso.load(f);
                                } else {
                                    // The cast only names the adapter as the Transformation; the
                                    // greyscale rule is the same as for the asset load.
                                    creator = picasso.load(f).transform((Transformation) adapter);
                                }
                                creator
                                        .fit()
                                        .placeholder(R.drawable.other_guides_placeholder)
                                        .into(holder.imgGuide, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                Log.e(getClass().getName(), "Icona non trovata nel File System");
                                                Picasso.with(getContext())
                                                        .load(R.drawable.other_guides_placeholder)
                                                        .fit()
                                                        .into(holder.imgGuide);
                                            }
                                        });
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                Picasso.with(getContext())
                                        .load(R.drawable.other_guides_placeholder)
                                        .fit()
                                        .into(holder.imgGuide);
                            }
                        } else {
                            Picasso.with(getContext())
                                    .load(R.drawable.other_guides_placeholder)
                                    .fit()
                                    .into(holder.imgGuide);
                        }
                    }
                });
    }

    @Override
    public String key() {
        return "transform";
    }

    @Override
    public Bitmap transform(Bitmap originalBitmap) {
        // Create color matrix without saturation
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0); // grey - or 0 saturation

        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);

        //Create mutable bitmap to play on
        Bitmap blackAndWhiteBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

        //set paint to grey scale and set to canvas to draw bitmap
        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixFilter);

        Canvas canvas = new Canvas(blackAndWhiteBitmap);
        // change colour in bitmap
        canvas.drawBitmap(blackAndWhiteBitmap, 0, 0, paint);
        // Picasso expects the input bitmap to be recycled when a different one is returned. copy()
        // gives a new bitmap, so the original is released here.
        if (originalBitmap != blackAndWhiteBitmap) {
            originalBitmap.recycle();
        }
        return blackAndWhiteBitmap;
    }

    /**
     * The views of one row, found once at inflation and kept in the row's tag.
     */
    private static class ViewHolder {
        public TextView guideName;
        public TextView placeName;
        public ImageView imgGuide;
    }
}
