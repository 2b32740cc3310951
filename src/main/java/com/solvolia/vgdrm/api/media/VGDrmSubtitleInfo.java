/*
 * Serializable description of a subtitle track that exposes only its name.
 */
package com.solvolia.vgdrm.api.media;

import java.io.Serializable;

public interface VGDrmSubtitleInfo extends Serializable {

	String getName();
}
