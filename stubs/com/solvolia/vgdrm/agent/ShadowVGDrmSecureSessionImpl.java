// Stands in for libvgc's natives of VGDrmSecureSessionImpl (registered in robolectric.properties); the session
// handle and close keep the instrumentation's answer 0 (no native session).
package com.solvolia.vgdrm.agent;

import com.solvolia.vgdrm.impl.security.VGDrmSecureSessionImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VGDrmSecureSessionImpl.class)
public class ShadowVGDrmSecureSessionImpl {

	@Implementation
	protected int natOpenAsync(long handle, String peerIp, int peerPort) {
		return VGDrmAgent.openSecureSession();
	}

	@Implementation
	protected int natDoProximity(long handle) {
		return VGDrmAgent.doProximity();
	}

	@Implementation
	protected int natGetLastProximityStatus(long handle) {
		return VGDrmAgent.getLastProximityStatus();
	}
}
