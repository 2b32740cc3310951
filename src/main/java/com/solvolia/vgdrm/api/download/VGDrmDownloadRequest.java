/*
 * Request to download an asset, setting its URL and URL type, metadata, quality and bitrate, plus
 * the protection type inherited from VGDrmRequest.
 */
package com.solvolia.vgdrm.api.download;

import com.solvolia.vgdrm.api.generic.VGDrmRequest;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;

public interface VGDrmDownloadRequest extends VGDrmRequest {

	public void setUrl(String _url);

	public void setUrlType(VGDrmURLType _urlType);

	public void setMetadata(String _metadata);

	public void setContentQuality(String _quality);

	public void setContentBitrate(int _bitrate);
}
