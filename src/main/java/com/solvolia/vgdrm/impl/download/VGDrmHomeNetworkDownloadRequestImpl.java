package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloadRequest;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;

/**
 * Download request whose source type is always home network.
 */
public final class VGDrmHomeNetworkDownloadRequestImpl extends VGDrmDownloadRequestImpl implements VGDrmHomeNetworkDownloadRequest {

	/**
	 * Always the DLNA source; the direct home-network type is not used by this class.
	 */
	public VGDrmHomeNetworkDownloadRequestImpl() {
		super(VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA);
	}
}
