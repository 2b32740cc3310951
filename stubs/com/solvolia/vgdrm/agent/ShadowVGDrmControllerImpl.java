// Stands in for libvgc's natives of VGDrmControllerImpl (registered in robolectric.properties).
package com.solvolia.vgdrm.agent;

import com.solvolia.vgdrm.api.base.VGDrmOnActivationListener;
import com.solvolia.vgdrm.impl.base.VGDrmControllerImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Routes each native call to VGDrmAgent, dropping arguments the agent does not use.
 */
@Implements(VGDrmControllerImpl.class)
public class ShadowVGDrmControllerImpl {

	@Implementation
	protected int natRegisterActivationListener(VGDrmOnActivationListener activationListener) {
		return VGDrmAgent.setActivationListener(activationListener);
	}

	@Implementation
	protected int natRemoveActivationListener(VGDrmOnActivationListener activationListener) {
		return VGDrmAgent.setActivationListener(null);
	}

	@Implementation
	protected int natActivateDevice(int facilityId, String data, String operatorId, int activationReason, String activationKey, int activationType) {
		// data and operatorId serve as username and password.
		return VGDrmAgent.activateDevice(data, operatorId);
	}

	@Implementation
	protected int natDeactivateDevice() {
		return VGDrmAgent.deactivateDevice();
	}

	@Implementation
	protected int natIsDeviceActivated() {
		return VGDrmAgent.isDeviceActivated() ? 1 : 0;
	}

	@Implementation
	protected int natRefreshViewingRights() {
		return VGDrmAgent.refreshViewingRights();
	}

	@Implementation
	protected boolean natIsConnectionRequired() {
		return VGDrmAgent.isConnectionRequired();
	}
}
