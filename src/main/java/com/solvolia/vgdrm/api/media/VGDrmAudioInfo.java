/*
 * Serializable description of an audio track that exposes only its name.
 */
package com.solvolia.vgdrm.api.media;

import java.io.Serializable;

public interface VGDrmAudioInfo extends Serializable {

	String getName();
}
