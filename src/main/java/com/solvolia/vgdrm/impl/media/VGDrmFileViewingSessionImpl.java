/*
 * Viewing session for local assets, created natively with the local source type.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.media.VGDrmFileViewingSession;

/**
 * Viewing session of a downloaded (local) asset.
 */
public final class VGDrmFileViewingSessionImpl extends VGDrmViewingSessionImpl implements VGDrmFileViewingSession {

	public VGDrmFileViewingSessionImpl() {
		// Passes 0 as the native session type, while stream sessions pass the value of their type.
		super(VGDrmSourceType.VGDRM_SOURCE_TYPE_LOCAL, 0);
	}
}
