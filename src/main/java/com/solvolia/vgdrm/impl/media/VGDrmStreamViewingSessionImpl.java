/*
 * Adds stream settings to a native viewing session: the URL, the URL type and a linked secure
 * session. Each one is sent to the native agent by handle, and failures are thrown through check.
 * getLastNetworkStatus returns the native int array unchanged.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;
import com.solvolia.vgdrm.api.media.VGDrmStreamViewingSession;
import com.solvolia.vgdrm.api.security.VGDrmSecureSession;
import com.solvolia.vgdrm.impl.security.VGDrmSecureSessionImpl;

abstract class VGDrmStreamViewingSessionImpl extends VGDrmViewingSessionImpl implements VGDrmStreamViewingSession {

	protected VGDrmStreamViewingSessionImpl(final VGDrmSourceType sourceType, final VGDrmStreamViewingSessionType viewingSessionType) {
		// The stream session type is reduced to its int value for native creation.
		super(sourceType, viewingSessionType.getValue());
	}

	@Override
	public void setURLType(VGDrmURLType urlType) throws VGDrmIllegalStateException {
		check(natSetURLType(nativeHandle, urlType.getValue()), "setURLType");
	}

	@Override
	public void setURL(String url) throws VGDrmIllegalStateException {
		check(natSetURL(nativeHandle, url), "setURL");
	}

	@Override
	public void setSecureSession(VGDrmSecureSession secureSession) throws VGDrmIllegalStateException {
		// Links the two sessions by their native handles; the cast requires a
		// VGDrmSecureSessionImpl.
		check(natSetSecureSession(nativeHandle, ((VGDrmSecureSessionImpl) secureSession).getHandle()), "setSecureSession");
	}

	@Override
	public int[] getLastNetworkStatus() throws VGDrmIllegalStateException {
		// Unlike the setters, this call does no status check and returns the native array
		// directly.
		return natGetLastNetworkStatus(nativeHandle);
	}

	private native int natSetURLType(long handle, int urlType);
	private native int natSetURL(long handle, String url);
	private native int natSetSecureSession(long handle, long secureSessionHandle);
	private native int[] natGetLastNetworkStatus(long handle);
}
