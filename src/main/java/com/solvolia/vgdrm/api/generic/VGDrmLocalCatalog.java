package com.solvolia.vgdrm.api.generic;

/**
 * The catalog of the assets stored on the device.
 */
public interface VGDrmLocalCatalog extends VGDrmCatalog {
}
