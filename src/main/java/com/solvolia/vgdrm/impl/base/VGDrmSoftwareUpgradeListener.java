/*
 * Package-private callback that is told of a software upgrade event and its state.
 */
package com.solvolia.vgdrm.impl.base;

interface VGDrmSoftwareUpgradeListener {

	void softwareUpgradeEventArrived(int upgradeState);
}
