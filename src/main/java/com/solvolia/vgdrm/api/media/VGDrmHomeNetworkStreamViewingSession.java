/*
 * Stream viewing session whose content comes from a home network device.
 */
package com.solvolia.vgdrm.api.media;

public interface VGDrmHomeNetworkStreamViewingSession extends VGDrmStreamViewingSession {
}
