package com.solvolia.cox.tvconnect.Guide.FullTVGuide;

/*
 * This Interface can be used for any 
 * resize event listener. This was used for TVGuide
 * but can be reused elsewhere.
 * 
 */
public class NDSInterface {
	/*
	 * Interface to listen for view size changes
	 */
	public static interface ResizeInterface {
		/**
		 * Receives the new and the old width and height of a resized view.
		 */
		public void viewSizeResized(int w, int h, int oldw, int oldh);
	}
}
