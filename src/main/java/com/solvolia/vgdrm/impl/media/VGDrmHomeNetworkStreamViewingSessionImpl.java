/*
 * Stream viewing session created natively with the DLNA home network source type and the caller's
 * session type.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.media.VGDrmHomeNetworkStreamViewingSession;

public final class VGDrmHomeNetworkStreamViewingSessionImpl extends VGDrmStreamViewingSessionImpl implements VGDrmHomeNetworkStreamViewingSession {

	public VGDrmHomeNetworkStreamViewingSessionImpl(final VGDrmStreamViewingSessionType viewingSessionType) {
		// The DLNA source type is always used here, never the direct one.
		super(VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA, viewingSessionType);
	}
}
