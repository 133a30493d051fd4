package com.calteren.wamiAPP.CustomUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;

/**
 * <h2> MenuExpandedListView</h2>
 * ListView that adds the drawer menu header when it is created
 */
public class MenuExpandedListView extends ListView
{
	/**
	 * Inflated once per instance and added as the first row. Adapter positions are therefore
	 * shifted by one in item callbacks.
	 */
	View header;
	
	private boolean isInitialized = false;
	private static final String TAG = "MenuExpandedListView";


	/**
	 * @see #MenuExpandedListView(Context)
	 * @param context context chain
	 */
	public MenuExpandedListView(Context context)
	{
		super(context);
		// Every constructor calls init exactly once, so a single header is added.
		if (!this.isInitialized)
			init();
	}

	/**
	 * @see #MenuExpandedListView(Context)
	 * @param context context chain
	 * @param attrs
	 */
	public MenuExpandedListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!this.isInitialized)
			init();
	}

	/**
	 * @see #MenuExpandedListView(Context)
	 * @param context context chain
	 * @param attrs
	 * @param defStyle
	 */
	public MenuExpandedListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if (!this.isInitialized)
			init();
	}

	/**
	 * Initialize {@link #header} and add it at the top of listview
	 */
	@SuppressLint("InflateParams")
	private boolean init()
	{

		Log.d(TAG, "init");
		header = View.inflate(this.getContext(), R.layout.drawer_menu_header, null);
		// isSelectable is false, so the header row cannot be selected or clicked. It is added in
		// the constructor, before any adapter is set.
		addHeaderView(header, null, false);
		
		return true;
	}

}
