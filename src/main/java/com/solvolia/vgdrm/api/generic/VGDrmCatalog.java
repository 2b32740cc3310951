/*
 * Looks up an asset by record id, throwing VGDrmCatalogException on failure.
 */
package com.solvolia.vgdrm.api.generic;

public interface VGDrmCatalog {

	VGDrmAsset getAssetByRecordId(long recordId) throws VGDrmCatalogException;
}
