/*
 * Secure HTTP connection created by the factory; it declares no methods.
 */
package com.solvolia.vgdrm.api.security;

public interface VGDrmSecureHttpConnection {
}
