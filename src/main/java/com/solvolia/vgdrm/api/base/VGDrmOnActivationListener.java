package com.solvolia.vgdrm.api.base;

/**
 * Receives the final status of {@link VGDrmController#activateDevice}.
 */
public interface VGDrmOnActivationListener {

	/**
	 * Both arguments are raw int codes, not enum values.
	 */
	public void onActivationResult(int _status, int _extendedStatus);
}
