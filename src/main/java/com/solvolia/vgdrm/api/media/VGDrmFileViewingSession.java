/*
 * Viewing session for a downloaded asset that is played from local storage.
 */
package com.solvolia.vgdrm.api.media;

public interface VGDrmFileViewingSession extends VGDrmViewingSession {
}
