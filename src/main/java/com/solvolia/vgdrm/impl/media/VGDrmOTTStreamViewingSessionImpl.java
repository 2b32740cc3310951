/*
 * Stream viewing session created natively with the OTT HLS source type and the caller's session
 * type.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.media.VGDrmOTTStreamViewingSession;

public final class VGDrmOTTStreamViewingSessionImpl extends VGDrmStreamViewingSessionImpl implements VGDrmOTTStreamViewingSession {

	public VGDrmOTTStreamViewingSessionImpl(final VGDrmStreamViewingSessionType viewingSessionType) {
		// The int value of the session type becomes the native creation argument.
		super(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS, viewingSessionType);
	}
}
