/*
 * Reports a downloaded asset's state, remaining quota and failure details by querying native code
 * through the handle inherited from VGDrmAssetImpl. Each getter passes this.nativeHandle to its
 * own native call. Only getDownloadState interprets the result, mapping native codes 0 to 6 onto
 * enum values. The size, time and failure values are returned as the native side gives them.
 */
package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmDownloadAsset;
import com.solvolia.vgdrm.impl.generic.VGDrmAssetImpl;

public final class VGDrmDownloadAssetImpl extends VGDrmAssetImpl implements VGDrmDownloadAsset {
    private static final String CLASS_NAME = VGDrmDownloadAssetImpl.class.getSimpleName();

    public VGDrmDownloadAssetImpl(long nativeHandle) {
        super(nativeHandle);
    }

    /**
    * This method returns asset download state.
    */
    @Override
    public VGDrmDownloadAsset.VGDrmDownloadState getDownloadState() {
        // QUEUED is also the fallback, so a code outside 0 to 6, such as -1 or 7, reads the same
        // as code 4.
        VGDrmDownloadAsset.VGDrmDownloadState ret = VGDrmDownloadState.VGDRM_DOWNLOAD_QUEUED;
        int retval = natGetDownloadState(this.nativeHandle);
        if (retval ==  0) {
            ret = VGDrmDownloadState.VGDRM_DOWNLOADING;
        } else if (retval ==  1) {
            ret = VGDrmDownloadState.VGDRM_DOWNLOAD_COMPLETED;
        } else if (retval ==  2) {
            ret = VGDrmDownloadState.VGDRM_DOWNLOAD_FAILED;
        } else if (retval ==  3) {
            ret = VGDrmDownloadState.VGDRM_DOWNLOAD_PAUSED;
        } else if (retval ==  4) {
            ret = VGDrmDownloadState.VGDRM_DOWNLOAD_QUEUED;
        } else if (retval ==  5) {
            ret = VGDrmDownloadState.VGDRM_DOWNLOAD_BOOKING;
        } else if (retval ==  6) {
            ret = VGDrmDownloadState.VGDRM_DOWNLOAD_BOOKING_FAILED;
        }
        
        return ret;
    }

    /**
    * This method returns the available size in KBytes.
    */
    @Override
    public long getAvailableKBytes() {
        return natGetAvailableKBytes(this.nativeHandle);
    }

    /**
    * This method returns the available time in milliseconds.
    */
    @Override
    public long getAvailableMilliSec() {
        return natGetAvailableMilliSec(this.nativeHandle);
    }

    /**
    * This method returns the booking or download failure reason.
    */
    @Override
    public int getDownloadFailureReason() {
        // The reason is a raw native int, not mapped to any enum, so callers must interpret its
        // codes themselves.
        return natGetDownloadedFailureReason(this.nativeHandle);
    }

    /**
    * This method returns the booking or download failure payload.
    */
    @Override
    public int getDownloadFailurePayload() {
        return natGetDownloadedFailurePayload(this.nativeHandle);
    }

    /**
     * Each native accessor receives the handle as an argument instead of reading the field itself.
     */
    private native int natGetDownloadState(long nativeHandle);

    private native long natGetAvailableKBytes(long nativeHandle);

    private native long natGetAvailableMilliSec(long nativeHandle);

    private native int natGetDownloadedFailureReason(long nativeHandle);

    private native int natGetDownloadedFailurePayload(long nativeHandle);
}
