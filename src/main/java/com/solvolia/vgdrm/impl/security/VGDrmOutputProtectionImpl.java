package com.solvolia.vgdrm.impl.security;

import android.content.Context;

import com.solvolia.vgdrm.api.security.VGDrmOutputProtection;

/**
 * Output protection module of the service. The HDCP and external output checks themselves are
 * made by the native agent, which reports them as status events.
 */
public final class VGDrmOutputProtectionImpl implements VGDrmOutputProtection {
	private static VGDrmOutputProtectionImpl instance = null;

	/**
	 * Created on first use under the class lock, and never reset to null, unlike the session
	 * managers.
	 */
	public static synchronized VGDrmOutputProtectionImpl getInstance() {
		if (instance == null) {
			instance = new VGDrmOutputProtectionImpl();
		}
		return instance;
	}

	/**
	 * Nothing is prepared here; this always returns 0, and opClose does nothing.
	 */
	public int opInit(Context context) {
		return 0;
	}

	public void opClose(Context context) {
	}
}
