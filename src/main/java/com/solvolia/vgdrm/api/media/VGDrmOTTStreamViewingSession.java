/*
 * Stream viewing session for OTT content that is delivered over HLS.
 */
package com.solvolia.vgdrm.api.media;

public interface VGDrmOTTStreamViewingSession extends VGDrmStreamViewingSession {
}
