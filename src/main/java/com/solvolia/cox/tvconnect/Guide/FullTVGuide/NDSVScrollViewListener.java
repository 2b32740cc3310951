/*
 * Receives scroll, scroll-stop and touch events from NDSVScrollView.
 */
package com.solvolia.cox.tvconnect.Guide.FullTVGuide;

public interface NDSVScrollViewListener {
    void onScrollChanged(NDSVScrollView scrollView, int x, int y, int oldx, int oldy);
    /**
     * Runs on a Timer thread, 70 ms after the last scroll change.
     */
    void onScrollingStopped(NDSVScrollView sv);
    void onTouchStarted(NDSVScrollView sv);
    void onTouchEnded(NDSVScrollView sv);
}
