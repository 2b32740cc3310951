/*
 * Wraps one native secure session, reached through the handle from natCreateSecureSession, and
 * guards its lifecycle with a Java-side state value. Peer address and port may be set only while
 * idle, so they must come before openAsync, which registers the session with
 * VGDrmSecureSessionManager and then opens it natively. close removes that registration and closes
 * the native side, while closeWithoutRemovingSession closes it and leaves the manager's list as it
 * is. Proximity calls go straight to the native handle without checking the state.
 */
package com.solvolia.vgdrm.impl.security;

import com.solvolia.vgdrm.api.security.VGDrmSecureSession;
import com.solvolia.vgdrm.api.security.VGDrmSecureSessionException;
import com.solvolia.vgdrm.api.security.VGDrmSecureSessionStatus;

public class VGDrmSecureSessionImpl implements VGDrmSecureSession {
	/**
	 * Lifecycle values: IDLE goes to OPENING and then OPEN on success; a nonzero native status in
	 * open or close leads to ERROR; close moves through CLOSING to CLOSE.
	 */
	static final int SESSION_STATE_IDLE = 0;
	static final int SESSION_STATE_OPENING = 1;
	static final int SESSION_STATE_OPEN = 2;
	static final int SESSION_STATE_CLOSING = 3;
	static final int SESSION_STATE_CLOSE = 4;
	static final int SESSION_STATE_ERROR = 5;
	private static final String CLASS_NAME = VGDrmSecureSessionImpl.class
			.getSimpleName();
	/**
	 * Handle for all native calls and the identity that equals compares; it is set once, in the
	 * constructor.
	 */
	private long nativeHandle;
	private int sessionState;
	private String peerIp;
	private int peerPort;

	public VGDrmSecureSessionImpl() {
		nativeHandle = natCreateSecureSession();
		sessionState = SESSION_STATE_IDLE;
	}

	@Override
	public void setPeerIP(String peerIp) throws IllegalStateException {
		if (sessionState != SESSION_STATE_IDLE)
			throw new IllegalStateException("setPeerIP was called from state "
					+ Integer.toString(sessionState));
		else
			this.peerIp = peerIp;
	}

	@Override
	public void setPeerPort(int peerPort) throws IllegalStateException {
		if (sessionState != SESSION_STATE_IDLE)
			throw new IllegalStateException("setPeerPort was called from state "
					+ Integer.toString(sessionState));
		else
			this.peerPort = peerPort;
	}

	@Override
	public void openAsync() throws IllegalStateException,
			VGDrmSecureSessionException {
		if (sessionState != SESSION_STATE_IDLE)
			throw new IllegalStateException("openAsync was called from state "
					+ Integer.toString(sessionState));
		else {
			// The session joins the manager's list before the native open, so it stays listed even
			// if the open fails; a later close from ERROR removes it.
			VGDrmSecureSessionManager manager = VGDrmSecureSessionManager
					.getInstance(true);
			manager.addSecureSessionToList(this);
			// OPENING is set before the native call and is replaced by OPEN or ERROR once that
			// call returns.
			sessionState = SESSION_STATE_OPENING;
			int status = natOpenAsync(nativeHandle, peerIp, peerPort);
			if (status != 0) {
				sessionState = SESSION_STATE_ERROR;
				throw new VGDrmSecureSessionException(status,
						"Failed to open the secure session");
			} else {
				sessionState = SESSION_STATE_OPEN;
			}
		}
	}

	@Override
	public void close() throws VGDrmSecureSessionException {
		// Closing an idle, closed or closing session returns quietly, so repeated close calls do
		// nothing. OPENING, OPEN and ERROR all go on to the native close.
		if (sessionState == SESSION_STATE_IDLE
				|| sessionState == SESSION_STATE_CLOSE
				|| sessionState == SESSION_STATE_CLOSING)
			return;
		else {
			sessionState = SESSION_STATE_CLOSING;
			// getInstance(false) can return null; the removal is then skipped, but the native
			// close still runs.
			VGDrmSecureSessionManager manager = VGDrmSecureSessionManager
					.getInstance(false);
			if (manager != null)
				manager.removeSecureSessionFromList(this);
			int status = natClose(nativeHandle);
			if (status != 0) {
				sessionState = SESSION_STATE_ERROR;
				throw new VGDrmSecureSessionException(status,
						"Failed to close the secure session");
			} else {
				sessionState = SESSION_STATE_CLOSE;
			}
		}
	}

	/**
	 * Closes the session without removing it from session manager
	 * 
	 * @throws VGDrmSecureSessionException
	 */
	public void closeWithoutRemovingSession()
			throws VGDrmSecureSessionException {
		// Uses the same guard and state steps as close, but never touches the manager.
		if (sessionState == SESSION_STATE_IDLE
				|| sessionState == SESSION_STATE_CLOSE
				|| sessionState == SESSION_STATE_CLOSING)
			return;
		else {
			sessionState = SESSION_STATE_CLOSING;
			int status = natClose(nativeHandle);
			if (status != 0) {
				sessionState = SESSION_STATE_ERROR;
				throw new VGDrmSecureSessionException(status,
						"Failed to close the secure session");
			} else {
				sessionState = SESSION_STATE_CLOSE;
			}
		}
	}

	@Override
	public void doProximity() throws VGDrmSecureSessionException {
		// No state check is made; any nonzero native status becomes the status code of the
		// exception.
		int status = natDoProximity(nativeHandle);
		if (status != 0)
			throw new VGDrmSecureSessionException(status, "doProximity failed");
	}

	@Override
	public VGDrmSecureSessionStatus getLastProximityStatus() {
		int status = natGetLastProximityStatus(nativeHandle);
		// Pairs the raw native status with the NOT_AVAILABLE constant as the second value.
		return new VGDrmSecureSessionStatusImpl(
				status, VGDrmSecureSessionStatus.VGDRM_PROXIMITY_INFO_NOT_AVAILABLE);
	}

	@Override
	public boolean equals(VGDrmSecureSession secureSession) {
		// Identity is the native handle. The argument must be a VGDrmSecureSessionImpl or the cast
		// throws ClassCastException, and a null argument throws NullPointerException.
		return ((VGDrmSecureSessionImpl) secureSession).getHandle() == nativeHandle;
	}

	public void sessionStatusChanged(int newStatus) {
		// Overwrites the state with no transition check, so the guards in the setters, openAsync
		// and close act on whatever value is passed.
		sessionState = newStatus;
	}

	@Override
	public String toString() {
		return "";
	}

	public long getHandle() {
		return nativeHandle;
	}

	private native long natCreateSecureSession();

	private native int natOpenAsync(long handle, String peerIp, int peerPort);

	private native int natDoProximity(long handle);

	private native int natClose(long handle);

	@Override
	public boolean isLastProximityCheckSucceeded() {
		int status = natGetLastProximityStatus(nativeHandle);
		// A native status of 0 counts as success; any other value gives false.
		if (status == 0)
			return true;
		else
			return false;
	}

	private native int natGetLastProximityStatus(long handle);

}
