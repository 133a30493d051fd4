/*
 * Lays out every adapter row in one horizontal strip and scrolls it with touch drags and flings. A
 * data change or a new adapter sets dataChanged, and the next onMeasure rebuilds all the rows
 * through populate. onLayout then places the rows left to right, records contentWidth and clamps
 * the scroll to it. Touch handling moves scrollX directly during a drag, hands flings to the
 * Scroller and advances them in computeScroll. A tap is mapped to a row through positionAt in
 * content coordinates. Scroll state changes and visible-range updates go to the optional
 * OnScrollListener.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontal list: the adapter's rows side by side, left to right, scrolled and flung with the
 * finger. A tap on a row calls the OnItemClickListener. Every row is made when the data changes,
 * so it suits the short lists of events, news and weather cities.
 * <p>
 * Rows are measured at most as wide as the list and, when the list has a fixed height, as high as
 * it.
 */
public class TwoWayView extends AdapterView<ListAdapter> {

	/**
	 * Told when the list scrolls, once set with {@link TwoWayView#setOnScrollListener}.
	 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(TwoWayView view, int scrollState);

		void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}

	private ListAdapter adapter;
	/**
	 * Set by the observer and by setAdapter, and cleared by populate; while it is set, the
	 * children do not match the adapter.
	 */
	private boolean dataChanged;
	/** Row to bring to the left edge at the next layout, or -1. */
	private int pendingSelection = -1;
	/**
	 * The total width of all rows as placed by the last onLayout; maxScroll depends on it, so it
	 * is stale until the next layout.
	 */
	private int contentWidth;

	private OnScrollListener scrollListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Drives fling animations only; drags call scrollTo directly.
	 */
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * touchSlop, minFlingVelocity and maxFlingVelocity are scaled by screen density, in pixels and
	 * pixels per second.
	 */
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	/**
	 * downX is where the touch began and decides when a drag starts; lastX is the previous
	 * position, used for each incremental scroll step.
	 */
	private float downX;
	private float lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The rows are rebuilt lazily in the next onMeasure instead of here, so several
			// changes in a row cost a single rebuild.
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Shows the rows of the adapter from the first one; null empties the list.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first so its later changes no longer trigger layouts of
		// this view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		// The old rows are dropped at once, so none of them is passed as convertView to a
		// different adapter.
		removeAllViewsInLayout();
		scroller.abortAnimation();
		scrollTo(0, 0);
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// There is no selection state; setSelection only scrolls.
		return null;
	}

	/**
	 * Scrolls the row at position to the left edge, as far as the list can scroll.
	 */
	@Override
	public void setSelection(int position) {
		// The position is applied in onLayout, once rows exist and their offsets are known; an
		// out-of-range position is silently discarded there.
		pendingSelection = position;
		requestLayout();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * Makes the rows again; with a single view type the old rows are handed back as convertView.
	 */
	private void populate() {
		// Cleared first so that the rebuild is not repeated on the next measure pass.
		dataChanged = false;
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++)
			old[i] = getChildAt(i);
		// The old rows are detached before getView is called, so a row handed back as convertView
		// can be added to this view again.
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Rows are matched by index, so row 2 is offered the old view at index 2; with several
			// view types, a reused view could be of the wrong type, so none is offered.
			View convertView = adapter.getViewTypeCount() == 1 && i < old.length ? old[i] : null;
			View child = adapter.getView(i, convertView, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged)
			populate();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int paddingWidth = getPaddingLeft() + getPaddingRight();
		int paddingHeight = getPaddingTop() + getPaddingBottom();

		// In a bounded width each row may be at most as wide as the content area, for example 480
		// - 2*10 = 460 px; in an unbounded width, rows take their natural width.
		int rowWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(
				Math.max(0, width - paddingWidth), MeasureSpec.AT_MOST);
		// The height spec keeps the parent's mode, so an EXACTLY height forces every row to that
		// height minus padding.
		int rowHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - paddingHeight),
				heightMode);

		int rowsHeight = 0;
		int rowsWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int lpWidth = child.getLayoutParams().width;
			// A fixed pixel width in a row's LayoutParams overrides the bound above; MATCH_PARENT
			// and WRAP_CONTENT are negative and fall through to rowWidthSpec.
			child.measure(lpWidth > 0 ? MeasureSpec.makeMeasureSpec(lpWidth, MeasureSpec.EXACTLY)
					: rowWidthSpec, rowHeightSpec);
			rowsHeight = Math.max(rowsHeight, child.getMeasuredHeight());
			rowsWidth += child.getMeasuredWidth();
		}
		// The wanted width is the sum of all row widths and the wanted height is the tallest row,
		// each plus padding, trimmed by resolveSize to what the parent allows.
		setMeasuredDimension(resolveSize(rowsWidth + paddingWidth, widthMeasureSpec),
				resolveSize(rowsHeight + paddingHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Rows are placed in content coordinates from the left padding; scrolling moves the
			// whole strip, not each child.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop()
					+ child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Example: three rows of 150 px with a left padding of 10 end with x = 460, so
		// contentWidth = 450.
		contentWidth = x - getPaddingLeft();

		int scrollX = getScrollX();
		if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
			// The scroll puts the row's left edge at the left padding; clamp then limits it, so a
			// row near the end stops where the last row meets the right edge.
			scrollX = getChildAt(pendingSelection).getLeft() - getPaddingLeft();
			pendingSelection = -1;
			scroller.abortAnimation();
		}
		// Clamping here also pulls the scroll back when the rows have shrunk or the view has
		// grown.
		scrollTo(clamp(scrollX), 0);
	}

	private int maxScroll() {
		// Example: contentWidth 900, width 400 and paddings 10 and 10 give 900 - 380 = 520;
		// content narrower than the view gives 0, so it cannot scroll.
		return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int clamp(int scrollX) {
		return Math.max(0, Math.min(scrollX, maxScroll()));
	}

	/**
	 * Position of the row under x, in content coordinates, or -1.
	 */
	private int positionAt(int x) {
		// A linear scan over the rows in layout order; an x in the padding or past the last row
		// gives -1.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight())
				return i;
		}
		return -1;
	}

	private void startDrag(float x) {
		dragging = true;
		lastX = x;
		// Stops parents such as a ViewPager from taking over the gesture once this view has
		// claimed it.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	/**
	 * Takes the touches from the rows once the finger moves sideways more than the touch slop.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		// Touching the view stops a running fling.
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag begins only after the finger moves more than touchSlop sideways, so taps
			// and vertical scrolls still reach the rows and the parent.
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop)
				startDrag(ev.getX());
			break;
		// UP and CANCEL end the gesture here; returning false leaves those events with the child
		// that had them.
		default:
			dragging = false;
			break;
		}
		// Returning true takes the rest of the gesture from the rows and sends it to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop)
				startDrag(ev.getX());
			if (dragging) {
				// Moving the finger left lowers x and raises scrollX: lastX 300 and x 280 scroll
				// 20 px to the right, clamped to the range 0 to maxScroll.
				scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity is taken in pixels per second and capped at maxFlingVelocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getXVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					// The velocity is negated for the same reason as in a drag, and the Scroller
					// bounds the fling to 0 through maxScroll.
					scroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
					invalidate();
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				// The touch x plus scrollX turns a view coordinate into the content coordinates in
				// which the rows were laid out.
				int position = positionAt((int) ev.getX() + getScrollX());
				if (position >= 0)
					performItemClick(getChildAt(position), position, adapter.getItemId(position));
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging)
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			endTouch();
			break;
		default:
			break;
		}
		// Always true, so this view keeps getting the whole event stream, even where no row took
		// the down.
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			// The tracker is recycled after each gesture, and a new one is obtained on the next
			// event.
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Called by the framework while drawing; each step re-clamps in case the content
			// shrank mid-fling, and postInvalidate asks for the next frame.
			scrollTo(clamp(scroller.getCurrX()), 0);
			postInvalidate();
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	private void setScrollState(int state) {
		// The listener is told only on real transitions, not on repeated calls with the same
		// state.
		if (state != scrollState) {
			scrollState = state;
			if (scrollListener != null)
				scrollListener.onScrollStateChanged(this, state);
		}
	}

	/**
	 * Tells the scroll listener which rows are in view.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener == null || getChildCount() == 0)
			return;
		// Rows are sought at the left and right inner edges; a left edge in a gap counts as row 0
		// and a right edge past the content as the last row.
		int first = Math.max(0, positionAt(l + getPaddingLeft()));
		int last = positionAt(l + getWidth() - getPaddingRight() - 1);
		if (last < 0)
			last = getChildCount() - 1;
		// Example: scrollX 100, padding 10, width 400 and rows of 120 px starting at 10 give first
		// 0 (x 110) and last 3 (x 489), so onScroll(0, 4, count).
		scrollListener.onScroll(this, first, last - first + 1, getChildCount());
	}
}
