package com.solvolia.cox.tvconnect.Guide.FullTVGuide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The guide's filter drawer, inflated from the gridview layout with its handle and content.
 */
public class NDSSlidingDrawer extends SlidingDrawer {

	/**
	 * Layout inflation calls this constructor; SlidingDrawer reads its handle and content ids from
	 * attrs.
	 */
	public NDSSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
