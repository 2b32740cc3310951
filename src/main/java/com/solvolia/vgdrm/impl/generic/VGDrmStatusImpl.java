package com.solvolia.vgdrm.impl.generic;

import java.io.Serializable;

/**
 * A status event of the DRM agent, sent to the application in the status broadcast.
 */
public class VGDrmStatusImpl implements Serializable {

	/**
	 * Both fields are set once in the constructor and never change.
	 */
	private final int extendedStatus;
	private final int statusError;

	public VGDrmStatusImpl(int extendedStatus, int statusError) {
		this.extendedStatus = extendedStatus;
		this.statusError = statusError;
	}
}
