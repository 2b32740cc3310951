/*
 * Package-private callback that receives a status event's extended status and error code.
 */
package com.solvolia.vgdrm.impl.base;

interface VGDrmStatusListener {

	void statusEventArrived(int extendedStatus, int statusError);
}
