/*
 * Abstract base for download requests that forwards each setter value to native storage keyed by
 * the recordId inherited from VGDrmRequestImpl. The source type is passed to the superclass
 * constructor. The setters ignore the int returned by their native calls, so a rejected value is
 * not reported to the caller.
 */
package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmDownloadRequest;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;
import com.solvolia.vgdrm.impl.generic.VGDrmRequestImpl;

public abstract class VGDrmDownloadRequestImpl extends VGDrmRequestImpl implements VGDrmDownloadRequest {
    private static final String CLASS_NAME = VGDrmDownloadRequestImpl.class.getSimpleName();

    protected VGDrmDownloadRequestImpl(VGDrmSourceType sourceType) {
        super(sourceType);
    }

    @Override
    public void setUrl(String url) {
        natSetUrl(this.recordId, url);
    }

    @Override
    public void setUrlType(VGDrmURLType urlType) {
        // The enum is sent as its int value; a null urlType throws NullPointerException before the
        // native call.
        natSetUrlType(this.recordId, urlType.getValue());
    }

    @Override
    public void setMetadata(String metadata) {
        natSetMetadata(this.recordId, metadata);
    }

    @Override
    public void setContentQuality(String quality) {
        natSetContentQuality(this.recordId, quality);
    }

    @Override
    public void setContentBitrate(int bitrate) {
        natSetContentBitrate(this.recordId, bitrate);
    }

    @Override
    public String toString() {
        // Requests are identified only by record id, for example "Download request 42".
        return "Download request " + this.recordId;
    }

    private native int natSetUrl(long record, String url);

    private native int natSetUrlType(long record, int urlType);

    private native int natSetMetadata(long record, String metadata);

    private native int natSetContentQuality(long record, String quality);

    private native int natSetContentBitrate(long record, int bitrate);
}
