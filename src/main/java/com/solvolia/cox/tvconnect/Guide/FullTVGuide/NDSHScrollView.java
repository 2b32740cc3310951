package com.solvolia.cox.tvconnect.Guide.FullTVGuide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Horizontal scroll view that reports scroll changes, touch start and end, and a scroll stop
 * inferred when no scroll change arrives for 70 ms.
 */
public class NDSHScrollView extends HorizontalScrollView {
	private static final String TAG = NDSHScrollView.class.getName();
	private NDSHScrollViewListener svListener = null;

	// this is used to check if the scroll has finished
	private Timer scrollCompletionTimer = new Timer();
	// guards the restart of the scroll completion timer
	private final ReentrantLock updateLock = new ReentrantLock();

	/**
	 * Written on the UI thread and cleared from the timer thread, so a reader may briefly see a
	 * stale value.
	 */
	boolean currentlyScrolling;
	boolean currentlyTouching;

	public void setScrollViewListener(NDSHScrollViewListener svListener) {
		this.svListener = svListener;

		// these variables should be reset here
		// in case the view is reused
		currentlyScrolling = false;
		currentlyTouching = false;
	}

	public boolean isCurrentlyScrolling() {
		return currentlyScrolling;
	}

	public boolean isCurrentlyTouching() {
		return currentlyTouching;
	}

	public NDSHScrollView(Context context) {
		super(context);
	}

	public NDSHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NDSHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onAnimationStart() {
		super.onAnimationStart();
	}

	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}

	/**
	 * Every scroll change restarts the 70 ms countdown, so the stop callback fires once, 70 ms
	 * after the last change.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (svListener != null) {
			// Called by the superclass when the scroll position of this view
			// has changed.
			svListener.onScrollChanged(this, l, t, oldl, oldt);
		}

		// the following code block could get called from multiple threads,
		// so only one of them may restart the timer at a time
		updateLock.lock();
		try {
			// if the scroll position has changed, then this variable
			// should become true...

			currentlyScrolling = true;

			// the timer is here so that we can have a delay check, if there
			// is no new return on the scroll in the previous allotted time
			// then the scrolling has finished. To reset the timer each time
			// onScrollChanged() is called, the old timer is canceled and is
			// restarted with an schedule task.
			scrollCompletionTimer.cancel();

			// remove the cancelled tasks from the old timer's queue
			scrollCompletionTimer.purge();

			// A cancelled Timer cannot schedule again, so a fresh one is made for every restart.
			scrollCompletionTimer = new Timer();
			scrollCompletionTimer.schedule(new ScrollCompletionTimerTask(this),
					70);
		} finally {
			updateLock.unlock();
		}

	}

	/** The last countdown's timer thread ends with the view; a later scroll makes a new one. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		scrollCompletionTimer.cancel();
	}

	/*
	 * override the onTouchEvent which intercept a touch event
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.widget.HorizontalScrollView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// let the superclass handle the event first
		boolean eventConsumed;
		// The superclass handles the event first; the touch state below follows only events it
		// consumed.
		eventConsumed = super.onTouchEvent(ev);

		// Check the motion event
		if (eventConsumed
				&& (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_DOWN)) {
			// The listener is used without a null check here, so one must be set before touch
			// events arrive.
			if (!currentlyTouching) {
				// this shouldnt get called more than 1 time
				svListener.onTouchStarted(this);
			}
			currentlyTouching = true;
		} else if (eventConsumed && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			currentlyTouching = false;
			svListener.onTouchEnded(this);
		}

		return eventConsumed;
	}

	/**
	 * Path lengths summed since the last ACTION_DOWN, used to decide which direction the gesture
	 * takes.
	 */
	private float xDistance, yDistance, lastX, lastY;

	/*
	 * override onInterceptTouchEvent to intercept a scroll event; a mostly
	 * vertical gesture is not intercepted so that it reaches the vertical
	 * scroll view
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Absolute steps are summed, so a back-and-forth motion still counts its full travel.
			xDistance += Math.abs(curX - lastX);
			yDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;
			// A tie is intercepted here, while the vertical view releases only on a strictly
			// larger x distance.
			if (yDistance > xDistance) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	class ScrollCompletionTimerTask extends TimerTask {
		NDSHScrollView sv = null;

		public ScrollCompletionTimerTask(NDSHScrollView sv) {
			super();
			this.sv = sv;
		}

		/**
		 * Runs on the Timer thread, not the UI thread, so the listener must not touch views
		 * directly.
		 */
		@Override
		public void run() {
			if (svListener != null) {
				// when the timer has completed, we should assume the scroll
				// has finished so set currentlyScrolling to false here
				currentlyScrolling = false;
				svListener.onScrollingStopped(sv);
			}
		}

	}

}
