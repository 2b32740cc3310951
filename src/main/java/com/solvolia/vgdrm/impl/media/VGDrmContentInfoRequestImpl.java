/*
 * Content info request whose fields are kept by the native agent: each setter forwards its value
 * keyed by this request's record id. The source type is fixed to OTT HLS.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoRequest;
import com.solvolia.vgdrm.impl.generic.VGDrmRequestImpl;

public final class VGDrmContentInfoRequestImpl extends VGDrmRequestImpl implements VGDrmContentInfoRequest {

	public VGDrmContentInfoRequestImpl() {
		super(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS);
	}

	@Override
	public void setUrl(String url) {
		natSetUrl(this.recordId, url);
	}

	@Override
	public void setUrlType(VGDrmURLType urlType) {
		// The URL type is sent to the native agent as its int value, which is 0 for HLS.
		natSetUrlType(this.recordId, urlType.getValue());
	}

	@Override
	public void setAssetId(String assetId) {
		natSetAssetId(this.recordId, assetId);
	}

	@Override
	public void setCDNParameter(String cdnParameter) {
		natSetCDNParameter(this.recordId, cdnParameter);
	}

	/**
	 * The native setters address the request by its record id, not by a separate handle.
	 */
	private native int natSetUrl(long record, String url);
	private native int natSetUrlType(long record, int urlType);
	private native int natSetAssetId(long record, String assetId);
	private native int natSetCDNParameter(long record, String cdnParameter);
}
