/*
 * Shared downloader logic that forwards every call to the native agent. A request is identified by
 * its record id, added natively, and returned as a download asset wrapping the native handle.
 * Subclasses fix the source type and pass it to the protected count and list methods, whose native
 * side works on the source type's int value.
 */
package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmDownloadAsset;
import com.solvolia.vgdrm.api.download.VGDrmDownloadException;
import com.solvolia.vgdrm.api.download.VGDrmDownloadRequest;
import com.solvolia.vgdrm.api.download.VGDrmDownloader;
import com.solvolia.vgdrm.api.generic.VGDrmAsset;
import com.solvolia.vgdrm.api.generic.VGDrmAssetList;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.generic.VGDrmStatusCodes;
import com.solvolia.vgdrm.impl.generic.VGDrmRequestImpl;

/**
 * Common part of the downloaders: requests and asset lists are kept by the native agent per source type.
 */
public abstract class VGDrmDownloaderImpl implements VGDrmDownloader {

	@Override
	public VGDrmDownloadAsset addDownloadAssetRequest(final VGDrmDownloadRequest request) throws VGDrmDownloadException {
		// Any request that does not extend VGDrmRequestImpl fails here with a ClassCastException.
		long recordId = ((VGDrmRequestImpl) request).getRecodId();
		// A record id of 0 is rejected as wrong parameters before any native call is made.
		if (recordId == 0) {
			throw new VGDrmDownloadException(VGDrmStatusCodes.VGDRM_STATUS_ERROR_WRONG_PARAMS, "Invalid download request");
		}
		// This one-element array is the out parameter through which the native call returns the
		// asset handle.
		long[] handle = new long[1];
		int nativeResult = natAddDownloadAssetRequest(recordId, handle);
		// A non-zero native result is thrown with that result itself as the error code.
		if (nativeResult != 0) {
			throw new VGDrmDownloadException(nativeResult, "Failure when adding " + request);
		}
		return new VGDrmDownloadAssetImpl(handle[0]);
	}

	protected int getTotalOfDownloadRequests(final VGDrmSourceType sourceType) {
		return natGetTotalOfDownloadRequests(sourceType.getValue());
	}

	protected VGDrmAssetList createAssetList(final VGDrmSourceType sourceType, final int startIndex, final int finishIndex) {
		long[] handles = natCreateAssetList(sourceType.getValue(), startIndex, finishIndex);
		// A null array from the native agent gives null, not an empty list.
		if (handles == null) {
			return null;
		}
		VGDrmAsset[] assets = new VGDrmAsset[handles.length];
		for (int i = 0; i < handles.length; i++) {
			assets[i] = new VGDrmDownloadAssetImpl(handles[i]);
		}
		return new VGDrmAssetList(assets);
	}

	private native int natAddDownloadAssetRequest(final long recordId, long[] out_assetHandle);
	private native int natGetTotalOfDownloadRequests(final int sourceType);
	private native long[] natCreateAssetList(final int sourceType, final int startIndex, final int finishIndex);
}
