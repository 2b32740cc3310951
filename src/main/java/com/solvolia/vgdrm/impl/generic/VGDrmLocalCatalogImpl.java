/*
 * Looks up downloaded assets through the native agent; it is held as a lazily created singleton
 * that shutDown clears.
 */
package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.generic.VGDrmAsset;
import com.solvolia.vgdrm.api.generic.VGDrmCatalogException;
import com.solvolia.vgdrm.api.generic.VGDrmLocalCatalog;
import com.solvolia.vgdrm.api.generic.VGDrmStatusCodes;
import com.solvolia.vgdrm.impl.download.VGDrmDownloadAssetImpl;

/**
 * The catalog of the assets the native agent keeps on the device.
 */
public class VGDrmLocalCatalogImpl implements VGDrmLocalCatalog {
	private static VGDrmLocalCatalogImpl instance = null;

	public static VGDrmLocalCatalogImpl getInstance() {
		if (instance == null) {
			instance = new VGDrmLocalCatalogImpl();
		}
		return instance;
	}

	/**
	 * After this call, getInstance returns a fresh catalog.
	 */
	public static void shutDown() {
		instance = null;
	}

	@Override
	public VGDrmAsset getAssetByRecordId(long recordId) throws VGDrmCatalogException {
		// The native agent answers with a handle, and INVALID_ASSET_HANDLE means there is no asset
		// for this record id.
		long handle = natGetAssetByRecordId(recordId);
		// A missing asset is reported as local catalog not available, with the record id in the
		// message.
		if (handle == VGDrmAssetImpl.INVALID_ASSET_HANDLE) {
			throw new VGDrmCatalogException(VGDrmStatusCodes.VGDRM_CATALOG_LOCAL_CATALOG_NOT_AVAILABLE, "No asset with record id " + recordId);
		}
		return new VGDrmDownloadAssetImpl(handle);
	}

	private native long natGetAssetByRecordId(long recordId);
}
