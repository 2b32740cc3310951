/*
 * Home network downloader, held as a lazily created singleton, that fixes the source type to DLNA
 * home network for the shared native count and list calls.
 */
package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloader;
import com.solvolia.vgdrm.api.generic.VGDrmAssetList;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;

/**
 * The downloader used to manage downloads from a home network device.
 */
public class VGDrmHomeNetworkDownloaderImpl extends VGDrmDownloaderImpl implements VGDrmHomeNetworkDownloader {
	private static VGDrmHomeNetworkDownloaderImpl instance = null;

	public static VGDrmHomeNetworkDownloaderImpl getInstance() {
		if (instance == null) {
			instance = new VGDrmHomeNetworkDownloaderImpl();
		}
		return instance;
	}

	/**
	 * Drops the singleton, so the next getInstance call builds a new one.
	 */
	public static void shutDown() {
		instance = null;
	}

	@Override
	public int getTotalOfDownloadRequests() {
		return super.getTotalOfDownloadRequests(VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA);
	}

	/**
	 * The indexes go unchanged to the native list call, and a null native result comes back as
	 * null.
	 */
	@Override
	public VGDrmAssetList createAssetList(final int startIndex, final int finishIndex) {
		return super.createAssetList(VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA, startIndex, finishIndex);
	}
}
