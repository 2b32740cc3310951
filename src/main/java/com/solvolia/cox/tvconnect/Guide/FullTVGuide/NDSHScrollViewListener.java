/*
 * Receives scroll, scroll-stop and touch events from NDSHScrollView.
 */
package com.solvolia.cox.tvconnect.Guide.FullTVGuide;

public interface NDSHScrollViewListener {
    void onScrollChanged(NDSHScrollView scrollView, int x, int y, int oldx, int oldy);
    /**
     * Runs on a Timer thread, 70 ms after the last scroll change.
     */
    void onScrollingStopped(NDSHScrollView sv);
    void onTouchStarted(NDSHScrollView sv);
    void onTouchEnded(NDSHScrollView sv);
}
