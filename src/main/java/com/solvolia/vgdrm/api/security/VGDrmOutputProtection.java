package com.solvolia.vgdrm.api.security;

/**
 * Output protection of the decrypted content (external displays).
 */
public interface VGDrmOutputProtection {
}
