/*
 * Implements the secure HTTP connection interface and adds no members.
 */
package com.solvolia.vgdrm.impl.security;

import com.solvolia.vgdrm.api.security.VGDrmSecureHttpConnection;

public final class VGDrmSecureHttpConnectionImpl implements VGDrmSecureHttpConnection {
}
