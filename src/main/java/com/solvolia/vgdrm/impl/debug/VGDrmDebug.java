/*
 * Thin wrappers over Android Log: log writes at debug level and logE at error level.
 */
package com.solvolia.vgdrm.impl.debug;

import android.util.Log;

public final class VGDrmDebug {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logE(String tag, String msg) {
		Log.e(tag, msg);
	}
}
