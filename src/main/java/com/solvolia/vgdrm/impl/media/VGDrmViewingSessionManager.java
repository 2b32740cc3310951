/*
 * Holds the viewing sessions started on a lazily created shared instance so that shutDown can stop
 * them all. Sessions join and leave only through the package-private add and remove methods, and
 * shutDown also clears the instance.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.media.VGDrmViewingSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the started viewing sessions so that they are stopped when the service shuts down.
 */
public class VGDrmViewingSessionManager {
	private static VGDrmViewingSessionManager instance = null;
	private final List<VGDrmViewingSession> sessions = new ArrayList<VGDrmViewingSession>();

	/**
	 * Returns null when no instance exists and create is false, as after shutDown.
	 */
	public static synchronized VGDrmViewingSessionManager getInstance(boolean create) {
		if (instance == null && create) {
			instance = new VGDrmViewingSessionManager();
		}
		return instance;
	}

	synchronized void addViewingSession(VGDrmViewingSession session) {
		sessions.add(session);
	}

	synchronized void removeViewingSession(VGDrmViewingSession session) {
		sessions.remove(session);
	}

	public void shutDown() {
		List<VGDrmViewingSession> started;
		synchronized (this) {
			// Stopping walks a copy outside the lock, so a removeViewingSession reached during a
			// stop cannot change the list being iterated.
			started = new ArrayList<VGDrmViewingSession>(sessions);
			sessions.clear();
		}
		for (VGDrmViewingSession session : started) {
			try {
				session.stop();
			} catch (VGDrmIllegalStateException e) {
				// the session is dropped anyway
			}
		}
		synchronized (VGDrmViewingSessionManager.class) {
			instance = null;
		}
	}
}
