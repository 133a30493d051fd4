package com.calteren.wamiAPP.CustomUI;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.listeners.ListGestureListener;
import com.calteren.wamiAPP.log.Log;

/**
 * <h2>NavigationOverscrollListView</h2> ListView that adds a footer layout at the end of the list
 */
public class NavigationOverscrollListView extends ListView
{
	/**
	 * Read through isFirstShown and isLastShown. This class itself only initialises them to false.
	 */
	private boolean isOnfirstPosition = false;

	private boolean isOnLastPosition = false;

	LinearLayout footer;

	private boolean isInitialized = false;
	private Context context;

	private static final String TAG = "NavigationOverscrollListView";

	/**
	 * @see #NavigationOverscrollListView(Context)
	 * @param context
	 *            context chain
	 */
	public NavigationOverscrollListView(Context context)
	{
		super(context);
		// Stored before initOver, which inflates the footer with this context.
		this.context = context;
		if (!this.isInitialized)
			initOver();
	}

	/**
	 * @see #NavigationOverscrollListView(Context)
	 * @param context
	 *            context chain
	 * @param attrs
	 */
	public NavigationOverscrollListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		if (!this.isInitialized)
			initOver();
	}

	/**
	 * @see #NavigationOverscrollListView(Context)
	 * @param context
	 *            context chain
	 * @param attrs
	 * @param defStyle
	 */
	public NavigationOverscrollListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		if (!this.isInitialized)
			initOver();
	}

	/**
	 * 
	 * @return true if the first element of the listview is shown
	 */
	public boolean isFirstShown()
	{
		return isOnfirstPosition;
	}

	/**
	 * 
	 * @return true if the last element of the listview is shown
	 */
	public boolean isLastShown()
	{
		return isOnLastPosition;
	}

	/**
	 * Setup listeners for scroll events
	 * 
	 * @param listen
	 */
	public void setListGestureListener(ListGestureListener listen)
	{
		// One listener object receives both scroll and touch events, so it must implement both
		// listener interfaces.
		setOnScrollListener(listen);
		setOnTouchListener(listen);
	}

	/**
	 * Initialize {@link #footer} and add it at the end of listview
	 */
	private boolean initOver()
	{
		Log.d(TAG, "initOver");
		// The root of footer_layout must be a LinearLayout, or this cast fails.
		footer = (LinearLayout) inflate(context, R.layout.footer_layout, null);
		footer.setEnabled(true);
		footer.setClickable(false);
		// The footer is selectable from Honeycomb on and not selectable below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			addFooterView(footer, null, true);
		else
			addFooterView(footer, null, false);
		// Dividers are also drawn next to the footer.
		setFooterDividersEnabled(true);
		return true;
	}

}
