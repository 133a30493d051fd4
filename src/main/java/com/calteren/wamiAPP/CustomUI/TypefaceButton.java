package com.calteren.wamiAPP.CustomUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;

import com.calteren.wamiAPP.R;

public class TypefaceButton extends Button
{
	/**
	 * Static and shared by every TypefaceButton. Holds the font last applied; loaded fonts
	 * are cached by asset name.
	 */
	private static Typeface ttf = null;
	private static final HashMap<String, Typeface> ttfCache = new HashMap<String, Typeface>();
	private String typeface;
	private Context context;
	

	/**
	 * See {@link TypefaceTextView#TypefaceTextView(Context, AttributeSet)}
	 * 
	 * @param context
	 */
	public TypefaceButton(Context context)
	{
		// No attributes are read, so typeface stays null and apply changes nothing.
		super(context, null);
		this.context= context;
		apply();
	}

	public TypefaceButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	
		this.context= context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceButton);
		try
		{
			typeface = a.getString(R.styleable.TypefaceButton_button_font);
		}
		finally
		{
			a.recycle();
		}

		apply();
	}

	/**
	 * Looks up the typeface into the static cache, or loads it from assets.
	 */
	private void apply()
	{
		// Skipped in the layout editor and when no font attribute was given.
		if (isInEditMode() || typeface == null)
		{
			return;
		}
		
		ttf = ttfCache.get(typeface);
		if (ttf == null)
		{
			ttf = Typeface.createFromAsset(context.getAssets(), typeface);
			ttfCache.put(typeface, ttf);
		}
		setTypeface(ttf);
	}
}
