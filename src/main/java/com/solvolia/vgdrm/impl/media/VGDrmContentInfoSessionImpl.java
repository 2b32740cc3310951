/*
 * Wraps one native content info session, which is created together with the object and addressed
 * by its handle. A request must be set before startAsync, which passes the request's record id to
 * the native session. getContentInfo then reads the result, and stop ends the session.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.media.VGDrmContentInfo;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoRequest;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoSession;

/**
 * Asks the native agent for the content information of the request set on it.
 */
public final class VGDrmContentInfoSessionImpl implements VGDrmContentInfoSession {
	private final long nativeHandle;
	private VGDrmContentInfoRequestImpl request;

	public VGDrmContentInfoSessionImpl() {
		nativeHandle = natCreateContentInfoSession();
	}

	@Override
	public void setContentInfoRequest(VGDrmContentInfoRequest contentInfoRequest) throws IllegalStateException {
		// The cast accepts only VGDrmContentInfoRequestImpl; replacing the request affects only
		// later startAsync calls.
		this.request = (VGDrmContentInfoRequestImpl) contentInfoRequest;
	}

	@Override
	public void startAsync() throws IllegalStateException {
		// Without a request there is no record id to hand to the native agent.
		if (request == null) {
			throw new IllegalStateException("startAsync was called without a content info request");
		}
		int status = natStartAsync(nativeHandle, request.getRecodId());
		// A non-zero native status becomes an IllegalStateException, with the code in its message.
		if (status != 0) {
			throw new IllegalStateException("startAsync failed (" + status + ")");
		}
	}

	@Override
	public void stop() throws VGDrmIllegalStateException {
		int status = natStop(nativeHandle);
		if (status != 0) {
			throw new VGDrmIllegalStateException(status, "Failed to stop the content info session");
		}
	}

	@Override
	public VGDrmContentInfo getContentInfo() throws IllegalStateException {
		return natGetContentInfo(nativeHandle);
	}

	@Override
	public boolean equals(VGDrmContentInfoSession contentInfoSession) {
		// Two sessions are equal when they share the native handle; this overloads Object.equals
		// rather than overriding it.
		return ((VGDrmContentInfoSessionImpl) contentInfoSession).nativeHandle == nativeHandle;
	}

	private native long natCreateContentInfoSession();
	private native int natStartAsync(long handle, long requestRecordId);
	private native int natStop(long handle);
	private native VGDrmContentInfo natGetContentInfo(long handle);
}
