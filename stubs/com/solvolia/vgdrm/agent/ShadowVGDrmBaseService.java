// Stands in for libvgc's natives of VGDrmBaseService (registered in robolectric.properties); natives only telling
// the agent facts it does not use (OS version, device type, shutdown) keep the instrumentation's answer 0.
package com.solvolia.vgdrm.agent;

import com.solvolia.vgdrm.impl.base.VGDrmBaseService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(VGDrmBaseService.class)
public class ShadowVGDrmBaseService extends ShadowService {

	@Implementation
	protected int natInitDrm() {
		return VGDrmAgent.initDrm();
	}

	@Implementation
	protected int natSetResourcePath(int pResType, String pResFullName, String pResName, byte[] pResBuffer, int pResLength) {
		return VGDrmAgent.setResourcePath(pResName, pResFullName);
	}

	@Implementation
	protected int natRegisterListener(int pListenerType, Object pCallback) {
		return VGDrmAgent.registerListener(pListenerType, pCallback);
	}

	@Implementation
	protected int natRemoveListener(int pListenerType, Object pCallback) {
		return VGDrmAgent.removeListener(pListenerType);
	}
}
