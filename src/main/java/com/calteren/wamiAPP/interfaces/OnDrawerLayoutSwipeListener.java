/*
 * Two callbacks, one for an opening swipe and one for a closing swipe.
 */
package com.calteren.wamiAPP.interfaces;

public interface OnDrawerLayoutSwipeListener {
    public void onOpenSwipe();
    public void onCloseSwipe();
}
