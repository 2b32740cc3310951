// Stands in for libvgc's natives of NetworkReceiver (registered in robolectric.properties).
package com.solvolia.vgdrm.agent;

import com.solvolia.vgdrm.impl.network.NetworkReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Forwards only status to VGDrmAgent; other arguments are dropped.
 */
@Implements(NetworkReceiver.class)
public class ShadowNetworkReceiver extends ShadowBroadcastReceiver {

	@Implementation
	protected int notifyclients(int status, int status_value, int status_flag) {
		return VGDrmAgent.notifyNetworkStatus(status);
	}
}
