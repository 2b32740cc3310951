package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmOTTDownloadRequest;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.media.VGDrmAudioInfo;
import com.solvolia.vgdrm.api.media.VGDrmSubtitle;
import com.solvolia.vgdrm.api.media.VGDrmSubtitleInfo;

/**
 * Download request whose source type is always OTT HLS.
 */
public final class VGDrmOTTDownloadRequestImpl extends VGDrmDownloadRequestImpl implements VGDrmOTTDownloadRequest {
    private static final String CLASS_NAME = VGDrmOTTDownloadRequestImpl.class.getSimpleName();

    public VGDrmOTTDownloadRequestImpl() {
        super(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS);
    }

    /**
    * This method sets the asset id for the download request.
    */
    @Override
    public void setAssetId(String assetId) {
        natSetAssetId(this.recordId, assetId);
    }

    /**
    * This method sets the DRM token for the download request.
    */
    @Override
    public void setDrmToken(String drmToken) {
        natSetToken(this.recordId, drmToken);
    }

    /**
    * This method sets the DRM Offer Packet for the download request.
    */
    @Override
    public void setDrmOfferPacket(String drmOfferPacket) {
        natSetDrmOfferPacket(this.recordId, drmOfferPacket);
    }

    /**
    * This method sets the CDN parameter for the download request.
    */
    @Override
    public void setCDNParameter(String cdnParameter) {
        natSetCDNParameter(this.recordId, cdnParameter);
    }

    /**
    * This function sets vendor custom data for authorization operations.
    */
    @Override
    public void setVendorAuthorizationData(String vendorData) {
        natSetVendorAuthorizationData(this.recordId, vendorData);
    }

    /**
    * This method is used to download the selected audio languages.
    */
    @Override
    public void setAudioInfo(VGDrmAudioInfo[] filterAudioInfo) {
        // A null or empty array is ignored, so any earlier language selection on the record is
        // left as it was.
        if (filterAudioInfo != null && filterAudioInfo.length != 0) {
            String[] selectedAudioLanguages = new String[filterAudioInfo.length];
            for(int i = 0; i < filterAudioInfo.length; i++) {
                // Only the name of each track is sent, in array order. A null element throws
                // NullPointerException before anything is sent.
                selectedAudioLanguages[i] = filterAudioInfo[i].getName();
            }

            natSetAudioLanguages(this.recordId, selectedAudioLanguages, selectedAudioLanguages.length);
        }
    }

    /**
    * This method is used to download the selected subtitle languages.
    */
    @Override
    public void setSubtitleInfo(VGDrmSubtitleInfo[] filterSubtitleInfo) {
        if (filterSubtitleInfo != null && filterSubtitleInfo.length != 0) {
            String[] selectedSubtitleLanguages = new String[filterSubtitleInfo.length];
            for(int i = 0; i < filterSubtitleInfo.length; i++) {
                selectedSubtitleLanguages[i] = filterSubtitleInfo[i].getName();
            }
            // Subtitles are always requested as WebVTT, whatever the source tracks are.
            natSetSubtitleLanguages(this.recordId, VGDrmSubtitle.VGDrmSubtitleType.VGDRM_SUBTITLE_TYPE_WEBVTT.getValue(),
                    selectedSubtitleLanguages, selectedSubtitleLanguages.length);
        }
    }

    private native int natSetAssetId(long record, String assetId);

    private native int natSetToken(long record, String token);

    private native int natSetDrmOfferPacket(long record, String drmOfferPacket);

    private native int natSetCDNParameter(long record, String cdnParameter);

    private native int natSetVendorAuthorizationData(long record, String vendorData);

    private native int natSetAudioLanguages(long record, String[] audioLanguages, int audioLanguagesSize);

    private native int natSetSubtitleLanguages(long record, int subtitleType, String[] subtitleLanguages, int subtitleLanguagesSize);
}
