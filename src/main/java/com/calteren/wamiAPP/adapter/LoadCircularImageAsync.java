/*
 * Loads a picture for an ImageView in the background and crops it into a circle. The caller sets
 * the file name and folder type through setFileName before execute, which also tags the view with
 * that name. The placeholder is shown before loading starts, the bitmap is read from assets or, if
 * that fails, from the app's files directory, and it is applied only if the view still carries the
 * same tag.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Async task that loads an image from the assets (or, failing that, from the
 * app's files directory), crops it to a circle and sets it on a view
 */
public class LoadCircularImageAsync extends AsyncTask<Void, Void, Bitmap> {
	private static final String TAG = "LoadCircularImageAsync";
	
	/**
	 * Held weakly so a pending task does not keep a discarded view alive.
	 */
	private WeakReference<ImageView> viewReference;

	private byte type;

	private String filename;

	private Context context;

	/**
	 * Folder prefixes indexed by type: ICON (0) selects "icon/", ORIGINAL (1) selects "original/".
	 */
	private final String [] origin = {"icon/","original/"};
	
	public final static byte ICON = 0;

	public final static byte ORIGINAL = 1;

	public LoadCircularImageAsync(Context context, ImageView view) {
		this.context = context;
		viewReference = new WeakReference<ImageView>(view);
	}

	/**
	 * Must run before execute, since the tag it sets is what doInBackground and onPostExecute
	 * check; returns this so the call can be chained into execute.
	 */
	public LoadCircularImageAsync setFileName(String filename, byte type) {
		viewReference.get().setTag(filename);
		this.filename = filename;
		this.type = type;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (viewReference != null) {
			ImageView view = viewReference.get();
			view.setImageResource(R.drawable.placeholder_rounded);
		}
	}
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		// skip if the view has been recycled for another file
		if ((viewReference == null) 
				|| (viewReference.get() == null)
				|| (viewReference.get().getTag() != filename)) { 
			return null;
		}
		Log.d(TAG, "img: "+filename);
		AssetManager am = context.getAssets();
		StringBuilder url =new StringBuilder();
		try {
			// Asset path example: type ICON and file "a.png" open "icon/a.png" from assets.
			url.append(origin[type]).append(filename);
			InputStream in = am.open(url.toString());
			bitmap = Utilities.getCircularCroppedBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			// When the asset is missing, the same relative path is looked up under the app's files
			// directory, giving filesDir + "/icon/a.png".
			url=new StringBuilder(context.getFilesDir().toString()).append("/").append(origin[type]).append(filename);
			File imgFile = new File(url.toString());
			bitmap = Utilities.getCircularCroppedBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
		}
		return bitmap;
	}

	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (!isCancelled() && viewReference != null) {
			ImageView view = viewReference.get();
			if(view != null) {
				if (view.getTag() == filename) {
					if (result != null) {
						view.setImageBitmap(result);
					} else {
						view.setImageResource(R.drawable.placeholder_rounded);
					}
				}
			}
		}
	}
}
