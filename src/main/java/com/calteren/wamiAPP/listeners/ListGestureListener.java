package com.calteren.wamiAPP.listeners;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.lang.ref.WeakReference;

/**
 * Detects pulls past the top or bottom of a list. It must be set as both the scroll and the touch
 * listener of the same list, because onScroll supplies the position flags that onTouch reads.
 */
public abstract class ListGestureListener implements AbsListView.OnScrollListener, View.OnTouchListener
{
    
    /**
     * Position codes passed to onDown and onUp.
     */
    public static final byte ON_TOP_ELEMENT = 0;
    public static final byte ON_BOTTOM_ELEMENT = 1;
    private static final int FIRST_ELEMENT = 0;
    private static final String TAG = "ListGestureListener";
    
    private boolean isOnfirstPosition = false;
    private boolean isOnLastPosition = false;
    
    private boolean isScrolling = false;
    private int x = 0;
    private int y = 0;
    private int lastX = 0;
    private int lastY = 0;
    private int visibleItems = 1;

    /**
     * 
     * Override by subclass to manage pull down of the list
     * 
     * @param event
     */
    protected abstract void onPullDownList(MotionEvent event);

    /**
     * 
     * Override by subclass to manage pull UP of the list
     * 
     * @param event
     */
    protected abstract void onPullUpList(MotionEvent event);
    
    /**
     * 
     * Override by subclass to manage pre-pull down of the list
     * 
     * @param event
     */
    protected void onPrePullDownList(MotionEvent event) {}

    /**
     * 
     * Override by subclass to manage pre-pull UP of the list
     * 
     * @param event
     */
    protected void onPrePullUpList(MotionEvent event) {}
    
    /**
     * 
     * Override by subclass to manage pull ACTION_DOWN of the list
     * 
     * @param event
     */
    protected void onDown(MotionEvent event, byte position) { }
    
    /**
     * 
     * Override by subclass to manage ACTION_UP of the list
     * 
     * @param event
     */
    protected void onUp(MotionEvent event, byte position) { }

    @Override
    public boolean onTouch(View listView, MotionEvent event)
    {
        // A pull must travel farther than one item's share of the list height. For example, 800 px
        // with 4 visible items gives 200 px. With one item or none the whole height is used.
        float heightThresold = listView.getHeight();
        if(visibleItems > 1)
            heightThresold = ((float)listView.getHeight())/(float)visibleItems;
        switch(event.getAction() & MotionEvent.ACTION_MASK)
        {
            /**
             * ON DOWN EVENT HERE
             */
            case MotionEvent.ACTION_DOWN:
                // When the whole list fits, both flags are true; this branch wins, so the down is
                // reported as top.
                if(isOnfirstPosition && !isScrolling)
                {
                    this.x = (int)event.getRawX();
                    this.y = (int)event.getRawY();
                    this.onDown(event, ListGestureListener.ON_TOP_ELEMENT);
                }
                else if(isOnLastPosition)
                {
                    this.x = (int)event.getRawX();
                    this.y = (int)event.getRawY();
                    this.onDown(event, ListGestureListener.ON_BOTTOM_ELEMENT);
                }
                break;
            /**
             * ON UP EVENT HERE
             */
            case MotionEvent.ACTION_UP:
                // Unlike the down and move cases, this ignores isScrolling.
                if(isOnfirstPosition)
                {
                    this.lastX = (int)event.getRawX();
                    this.lastY = (int)event.getRawY();
                    this.onUp(event, ListGestureListener.ON_TOP_ELEMENT);
                }
                else if(isOnLastPosition)
                {
                    this.lastX = (int)event.getRawX();
                    this.lastY = (int)event.getRawY();
                    this.onUp(event, ListGestureListener.ON_BOTTOM_ELEMENT);
                }
                break;
            /**
             * ON MOVE EVENT HERE
             */
            case MotionEvent.ACTION_MOVE:
                if(isOnfirstPosition && !isScrolling)
                {
                    int touchYPoint = (int)event.getRawY();
                    // A positive delta means the finger moved down since ACTION_DOWN.
                    if(touchYPoint - y > heightThresold)
                    {
                        onPullDownList(event);
                    }
                    else if(touchYPoint - y < heightThresold && touchYPoint - y > 0)
                    {
                        onPrePullDownList(event);
                    }
                }
                // This is not an else, so a list that fits entirely can report both pull
                // directions during one gesture. Both directions measure from the same y saved on
                // ACTION_DOWN.
                if(isOnLastPosition)
                {
                    int touchYPoint = (int)event.getRawY();
                    // A negative delta means the finger moved up.
                    if(touchYPoint - y < -heightThresold)
                    {
                        onPullUpList(event);
                    }
                    else if(touchYPoint - y > -heightThresold && touchYPoint - y < 0)
                    {
                        onPrePullUpList(event);
                    }
                }
                break;
            default: break;
        }
        // The event is always passed on to the list, so normal scrolling continues, and the list's
        // own result is returned.
        return listView.onTouchEvent(event);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // With no children, getChildAt(0) is null and the exception is caught. The position flags
        // then keep their previous values, though visibleItems is already updated.
        try {
            /** controllo se la lista è scrollabile */
            visibleItems = visibleItemCount;
            WeakReference<Rect> itemListVisible = new WeakReference<Rect>(new Rect());
            // child indexes are relative to the visible children, so the first visible item is child 0
            WeakReference<View> first = new WeakReference<View>(view.getChildAt(0));
            first.get().getGlobalVisibleRect(itemListVisible.get());
            // True when the first visible child is partly cut off. A pull down then starts only
            // once the top item is fully shown.
            this.isScrolling = itemListVisible.get().height() < first.get().getHeight();
            itemListVisible.clear();
            first.clear();
             
            /** Controllo se ho visibile il primo elemento della lista */
            if(firstVisibleItem == FIRST_ELEMENT)
                this.isOnfirstPosition = true;
            else
                this.isOnfirstPosition = false;
    
            /** Controllo se ho visibile l'ultimo elemento della lista */
            if((firstVisibleItem + visibleItemCount) == totalItemCount)
            {
                // The last item is visible when first index plus visible count equals the total,
                // e.g. 10 + 5 == 15.
                isOnLastPosition = true;
            }
            else
                isOnLastPosition = false;
                
        }
        catch(NullPointerException npe){ npe.printStackTrace(); }
    }

}
