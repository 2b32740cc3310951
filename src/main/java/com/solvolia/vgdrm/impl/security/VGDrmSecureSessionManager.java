/*
 * Holds the secure sessions opened on a lazily created shared instance so that shutDown can close
 * them all. It then clears the instance, so a later getInstance(true) builds a new one.
 */
package com.solvolia.vgdrm.impl.security;

import com.solvolia.vgdrm.api.security.VGDrmSecureSessionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the opened secure sessions so that they are closed when the service shuts down.
 */
public class VGDrmSecureSessionManager {
	private static VGDrmSecureSessionManager instance = null;
	private final List<VGDrmSecureSessionImpl> sessions = new ArrayList<VGDrmSecureSessionImpl>();

	/**
	 * Returns null when no instance exists and create is false, as after shutDown.
	 */
	public static synchronized VGDrmSecureSessionManager getInstance(boolean create) {
		if (instance == null && create) {
			instance = new VGDrmSecureSessionManager();
		}
		return instance;
	}

	public synchronized void addSecureSessionToList(VGDrmSecureSessionImpl session) {
		sessions.add(session);
	}

	public synchronized void removeSecureSessionFromList(VGDrmSecureSessionImpl session) {
		sessions.remove(session);
	}

	public void shutDown() {
		List<VGDrmSecureSessionImpl> opened;
		synchronized (this) {
			opened = new ArrayList<VGDrmSecureSessionImpl>(sessions);
			sessions.clear();
		}
		for (VGDrmSecureSessionImpl session : opened) {
			try {
				// A failed close only skips that session, and the rest are still closed.
				session.closeWithoutRemovingSession();
			} catch (VGDrmSecureSessionException e) {
				// the session is dropped anyway
			}
		}
		synchronized (VGDrmSecureSessionManager.class) {
			instance = null;
		}
	}
}
