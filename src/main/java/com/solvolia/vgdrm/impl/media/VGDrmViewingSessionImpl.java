/*
 * Base of the viewing sessions: the constructor creates a native session from the source and
 * session types and keeps its handle for every later call. startAsync registers the session with
 * VGDrmViewingSessionManager only after the native start succeeds, and stop unregisters it before
 * stopping natively. check turns non-zero native results into VGDrmIllegalStateException.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmProtectionType;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.media.VGDrmViewingSession;

/**
 * Viewing session over a native session handle; 0 means the native agent could not create it.
 */
abstract class VGDrmViewingSessionImpl implements VGDrmViewingSession, Cloneable {
	protected long nativeHandle;

	protected VGDrmViewingSessionImpl(final VGDrmSourceType sourceType, final int sessionType) {
		nativeHandle = natCreateViewingSession(sourceType.getValue(), sessionType);
	}

	public long getHandle() {
		return nativeHandle;
	}

	@Override
	public void startAsync() throws VGDrmIllegalStateException {
		check(natStartAsync(nativeHandle), "startAsync");
		// Registration comes after check, so a failed start never reaches the manager; true is
		// passed here, while stop passes false.
		VGDrmViewingSessionManager.getInstance(true).addViewingSession(this);
	}

	@Override
	public void stop() throws VGDrmIllegalStateException {
		// With false the manager may be null, in which case removal is skipped, but the native
		// stop still runs.
		VGDrmViewingSessionManager manager = VGDrmViewingSessionManager.getInstance(false);
		if (manager != null) {
			manager.removeViewingSession(this);
		}
		check(natStop(nativeHandle), "stop");
	}

	@Override
	public String getLocalURL() throws VGDrmIllegalStateException {
		return natGetLocalURL(nativeHandle);
	}

	@Override
	public void setProtectionType(VGDrmProtectionType protectionType) {
		natSetProtectionType(nativeHandle, protectionType.getValue());
	}

	/**
	 * Object.clone makes a shallow copy that shares nativeHandle, so the copy equals the original
	 * and drives the same native session.
	 */
	@Override
	public VGDrmViewingSession clone() {
		try {
			return (VGDrmViewingSession) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public boolean equals(VGDrmViewingSession viewingSession) {
		return ((VGDrmViewingSessionImpl) viewingSession).getHandle() == nativeHandle;
	}

	/**
	 * Zero means success; any other result is thrown as the error code, with the call name and
	 * handle in the message.
	 */
	protected void check(int nativeResult, String call) throws VGDrmIllegalStateException {
		if (nativeResult != 0) {
			throw new VGDrmIllegalStateException(nativeResult, call + " failed for viewing session " + nativeHandle);
		}
	}

	private native long natCreateViewingSession(int sourceType, int sessionType);
	private native int natStartAsync(long handle);
	private native int natStop(long handle);
	private native String natGetLocalURL(long handle);
	private native int natSetProtectionType(long handle, int protectionType);
}
