/*
 * Maps each caption font choice to a platform Typeface. Three return the built-in serif, monospace
 * and sans-serif faces, and four look up a family by name in normal style.
 */
package com.solvolia.cox.tvconnect.VideoView;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The caption typefaces offered in the captions menu, taken from the system's own font families.
 */
public class AppConstants {

	/**
	 * Typeface.create falls back to a default face when the named family is absent.
	 */
	public static Typeface CC_Serif_Mono(Context context) {
		return Typeface.create("serif-monospace", Typeface.NORMAL);
	}

	public static Typeface CC_Serif_Prop(Context context) {
		return Typeface.SERIF;
	}

	public static Typeface CC_Sans_Mono(Context context) {
		return Typeface.MONOSPACE;
	}

	public static Typeface CC_Sans_Prop(Context context) {
		return Typeface.SANS_SERIF;
	}

	public static Typeface CC_Casual(Context context) {
		return Typeface.create("casual", Typeface.NORMAL);
	}

	public static Typeface CC_Cursive(Context context) {
		return Typeface.create("cursive", Typeface.NORMAL);
	}

	public static Typeface CC_Small_Caps(Context context) {
		return Typeface.create("sans-serif-smallcaps", Typeface.NORMAL);
	}
}
