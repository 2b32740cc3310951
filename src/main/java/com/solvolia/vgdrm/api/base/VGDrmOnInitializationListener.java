package com.solvolia.vgdrm.api.base;

/**
 * Receives the result of the VGDrm service initialization.
 */
public interface VGDrmOnInitializationListener {

	/**
	 * _status is a raw int code, not an enum value.
	 */
	public void onInitializationResult(int _status);
}
