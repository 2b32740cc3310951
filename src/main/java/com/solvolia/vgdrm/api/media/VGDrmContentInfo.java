package com.solvolia.vgdrm.api.media;

import java.io.Serializable;

/**
 * The content information answered by a {@link VGDrmContentInfoSession}.
 */
public interface VGDrmContentInfo extends Serializable {
}
