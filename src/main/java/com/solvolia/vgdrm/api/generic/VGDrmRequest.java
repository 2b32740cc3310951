/*
 * Common base of the request types, each of which carries a content protection type.
 */
package com.solvolia.vgdrm.api.generic;

public interface VGDrmRequest {

	void setProtectionType(VGDrmProtectionType protectionType);
}
