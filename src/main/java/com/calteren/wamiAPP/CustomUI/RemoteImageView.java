package com.calteren.wamiAPP.CustomUI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * ImageView filled by Picasso from a URL. Each bitmap set on it fades in, and an optional progress
 * bar is hidden after a successful load.
 */
public class RemoteImageView extends ImageView
{
	public static final String TAG = "RemoteImageView";

	private Bitmap remoteBitmap;
	private Bitmap bitmap;
	private Resources res;

	private ProgressBar pb;

	/**
	 * image quality in percent, default = 100
	 */
	private int imageQuality = 100;
	/**
	 * image scale factor, default = 1. Values under 1 are not accepted.
	 */
	private int scaleFactor = 1;
	/**
	 * blur radius value, default = -1
	 */
	private float focusBlur = -1;

	private int id;
	private String url;

	private Context context;

	public RemoteImageView(Context context)
	{
		super(context);
		this.context = context;
	}

	public RemoteImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Set the progressBar that is hidden once the image has been loaded
	 * 
	 * @param pb
	 *            progressBar to show during ImageView load
	 */
	public void setProgressBar(ProgressBar pb)
	{
		this.pb = pb;
	}

	@SuppressWarnings("deprecation")
	public void setRemoteImageBitmap(String url, String filename)
	{
		// An id of 0 means no placeholder was set, so the image loads without one. The filename
		// argument is not used.
		if (getDefaultImageResId() != 0)
			Picasso.with(context).load(url).placeholder(getDefaultImageResId()).into(RemoteImageView.this, new ProgressCallback());
		else
			Picasso.with(context).load(url).into(RemoteImageView.this, new ProgressCallback());
	}

	
	/**
	 * On error the progress bar stays visible, since only onSuccess hides it.
	 */
	protected class ProgressCallback implements Callback
	{
		@Override
		public void onError()
		{
		}

		@Override
		public void onSuccess()
		{
			// The progress bar is optional and may never have been set.
			if (pb != null)
				pb.setVisibility(GONE);
		}
	}

	/**
	 * Stores the resources and the default bitmap
	 * 
	 * @param res
	 *            resources chain
	 * @param bitmap
	 *            default bitmap
	 */
	public void setDefaultImageBitmap(Resources res, Bitmap bitmap)
	{
		this.res = res;
		this.bitmap = bitmap;
	}

	/**
	 * sets default resource id in order to retrieve the default image.
	 * 
	 * @param res
	 *            resources id chain
	 * @param id
	 *            resource id of default image
	 */
	public void setDefaultImageResId(Resources res, int id)
	{
		// Also sets the id that setRemoteImageBitmap uses as the Picasso placeholder.
		this.res = res;
		this.id = id;
	}

	/**
	 * Returns the current remote bitmap
	 * 
	 * @param filename
	 *            not used
	 * @return remote bitmap saved in the imageView
	 */
	public synchronized Bitmap getRemoteBitmap(String filename)
	{
		return remoteBitmap;
	}

	/**
	 * Sets the remoteBitmap of the imageView
	 * 
	 * @param bitmap
	 */
	protected synchronized void setRemoteBitmap(Bitmap bitmap)
	{
		// Shares the instance monitor with getRemoteBitmap.
		this.remoteBitmap = bitmap;
	}

	/**
	 * @return {@link #imageQuality imageQuality} value
	 */
	public int getImageQuality()
	{
		return imageQuality;
	}

	/**
	 * Sets {@link #imageQuality imageQuality} value
	 * 
	 * @param quality
	 *            some value between 0 and 100(default)
	 */
	public void setImageQuality(int quality)
	{
		this.imageQuality = quality;
	}

	public int getScaleFactor()
	{
		// Values under 1 are reset to 1 here. setScaleFactor ignores them, so setScaleFactor(0)
		// keeps the previous value.
		if (scaleFactor < 1)
			setScaleFactor(1);
		return scaleFactor;
	}

	public void setScaleFactor(int scaleFactor)
	{
		if (scaleFactor >= 1)
			this.scaleFactor = scaleFactor;
	}

	@Override
	public void setImageBitmap(final Bitmap bm)
	{
		// Each call builds a fresh 1000 ms fade from fully transparent to opaque.
		AlphaAnimation fadeIN = new AlphaAnimation(0.0f, 1.0f);
		fadeIN.setDuration(1000);
		fadeIN.setInterpolator(new AccelerateInterpolator());
		fadeIN.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

				// Stops after the first cycle if the animation is ever made to repeat.
				if (animation.hasStarted() && !animation.hasEnded())
				{
					animation.cancel();
				}

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});

		// The animation is attached before the bitmap is swapped, so the new bitmap is drawn
		// starting from alpha 0.
		setAnimation(fadeIN);

		super.setImageBitmap(bm);
	}

	/**
	 * @return {@link #focusBlur focusBlur} value
	 */
	public float getFocusBlur()
	{
		return focusBlur;
	}

	/**
	 * sets the blur radius value
	 * <p>
	 * Note: values transmitted to this parameter are not checked!
	 * </P>
	 * 
	 * @param focusBlur
	 *            float value to set
	 */
	public void setFocusBlur(float focusBlur)
	{
		this.focusBlur = focusBlur;
	}

	public int getDefaultImageResId()
	{
		return id;
	}

	/**
	 * Set default image using Resource id
	 * @param id resource id
	 */
	public void setDefaultImageResId(int id)
	{
		this.id = id;
	}

}
