package com.calteren.wamiAPP.CustomUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.calteren.wamiAPP.R;

public class TypefaceTextView extends TextView
{
	/**
	 * Static cache shared by every TypefaceTextView and kept separate from TypefaceButton's. Each
	 * font is loaded once per asset path and reused for all later instances.
	 */
	private static Typeface ttf = null;
	private static final Map<String, Typeface> ttfCache = new HashMap<String, Typeface>();
	private String typeface;
	private Context context;

	/**
	 * Call base constructor, then {@link #apply()}
	 * 
	 * @param context
	 */
	public TypefaceTextView(Context context)
	{
		// With no attributes, typeface stays null and apply returns early.
		super(context, null);
		this.context = context;
		apply();
	}

	/**
	 * Call base constructor, read the font attribute, then {@link #apply()}
	 * 
	 * @param context
	 * @param attrs
	 */
	public TypefaceTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
		try
		{
			// An asset path passed to Typeface.createFromAsset. It is null when the attribute is
			// absent.
			typeface = a.getString(R.styleable.TypefaceTextView_font);
		}
		finally
		{
			a.recycle();
		}

		apply();
	}

	/**
	 * Looks up the typeface into the static cache, or loads it from assets. Does nothing in edit mode
	 */
	private void apply()
	{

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
