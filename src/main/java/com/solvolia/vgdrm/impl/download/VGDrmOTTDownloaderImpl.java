/*
 * Gives apps control over downloads from the OTT HLS source type by forwarding each call to the
 * native layer. Settings and queries pass the OTT HLS source-type value, so they act only on that
 * type. Per-asset actions pass the asset's record id and turn a non-zero native status into a
 * VGDrmDownloadException. Counting and listing reuse the superclass's source-type-aware methods.
 * One shared instance comes from getInstance and is dropped by shutDown.
 */
package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmDownloadAsset;
import com.solvolia.vgdrm.api.download.VGDrmDownloadException;
import com.solvolia.vgdrm.api.download.VGDrmOTTDownloader;
import com.solvolia.vgdrm.api.generic.VGDrmAssetList;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;

/**
 * The downloader is used to manage OTT initiated download of {@link com.solvolia.vgdrm.api.download.VGDrmDownloadAsset} represented as local file
 */
public class VGDrmOTTDownloaderImpl extends VGDrmDownloaderImpl implements VGDrmOTTDownloader{
	private static final String CLASS_NAME = VGDrmOTTDownloaderImpl.class.getSimpleName();
	/**
	 * Created lazily by getInstance and set back to null by shutDown, so the next getInstance
	 * after a shutDown builds a new object.
	 */
	private static VGDrmOTTDownloaderImpl instance = null;
	
	/**
	 * Returns the same object on every call until shutDown clears it.
	 */
	public static VGDrmOTTDownloaderImpl getInstance(){
		if(instance == null){
			instance = new VGDrmOTTDownloaderImpl();
		}
		return instance;
	}

	@Override
	public void enableDownload(){//TODO check nat result
		// Enabling, disabling and the cellular and streaming switches below all pass the same OTT
		// HLS value, so these settings never touch other source types.
		natEnableDownload(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue());
	}

	@Override
	public void disableDownload(){//TODO check nat result
		natDisableDownload(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue());
	}
	
	@Override
	public boolean isDownloadEnabled(){
		// The boolean comes straight from the native layer for the OTT HLS type.
		return natIsDownloadEnabled(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue());
	}
	
	@Override
	public void allowDownloadOnCellularNetwork() {//TODO check nat result
		natAllowDownloadOnCellular(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue());
	}

	@Override
	public void forbidDownloadOnCellularNetwork() {//TODO check nat result
		natForbidDownloadOnCellular(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue());
	}

	@Override
	public boolean isDownloadOnCellularNetworkAllowed() {
		return natIsDownloadOnCellularAllowed(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue());
	}

	@Override
	public void allowDownloadWhileStreaming() {//TODO check nat result
		natAllowDownloadWhileStreaming(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue());
	}
	
	@Override
	public void forbidDownloadWhileStreaming() {//TODO check nat result
		natForbidDownloadWhileStreaming(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue());
	}

	@Override
	public boolean isDownloadWhileStreamingAllowed() {
		return natIsDownloadWhileStreamingAllowed(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue());
	}
	
	@Override
	public void pauseAssetDownload(VGDrmDownloadAsset vgasset) throws VGDrmDownloadException{
		// The record id identifies the download to the native layer, and 0 is its success status.
		// Any other status, for example 5, becomes an exception carrying 5 and the asset's
		// toString text.
		int nativeResult = natPauseAssetDownload(vgasset.getRecordId());
		if(nativeResult!=0){
			throw new VGDrmDownloadException(nativeResult, "Failure when pausing download for " + vgasset);
		}
	}
	
	@Override
	public void resumeAssetDownload(VGDrmDownloadAsset vgasset) throws VGDrmDownloadException{
		// Resuming follows the same status rule as pausing: 0 returns normally and any other code
		// is thrown.
		int nativeResult = natResumeAssetDownload(vgasset.getRecordId());
		if(nativeResult!=0){
			throw new VGDrmDownloadException(nativeResult, "Failure when resuming download for " + vgasset);
		}
	}
	
	@Override
	public void increaseDownloadPriority(VGDrmDownloadAsset downloadAsset) throws VGDrmDownloadException {
		// Priority is changed for the download with this record id; a non-zero native status is
		// thrown with its code.
		int nativeResult = natIncreaseDownloadPriority(downloadAsset.getRecordId());
		if(nativeResult!=0){
			throw new VGDrmDownloadException(nativeResult, "Failure when increasing download priority for " + downloadAsset);
		}
	}

	@Override
	public void decreaseDownloadPriority(VGDrmDownloadAsset downloadAsset) throws VGDrmDownloadException {
		int nativeResult = natDecreaseDownloadPriority(downloadAsset.getRecordId());
		if(nativeResult!=0){
			throw new VGDrmDownloadException(nativeResult, "Failure when decreasing download priority for " + downloadAsset);
		}
	}
	
	@Override
	public int getTotalOfDownloadRequests() {
		// Calls the superclass overload that takes a source type, so only OTT HLS requests are
		// counted.
		return super.getTotalOfDownloadRequests(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS);
	}
	
	public static void shutDown() {
		// Only the static reference is cleared; objects callers already hold are not touched here.
		instance = null;
	}
	
	@Override
	public VGDrmAssetList createAssetList(final int startIndex, final int finishIndex) {
		// Both indexes are passed through unchanged; how the range is read is left to the
		// superclass.
		return super.createAssetList(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS, startIndex, finishIndex);
	}

	/*
	 |-------------------------------------------
	 | N A T I V E   M E T H O D S
	 |-------------------------------------------
	 */
	private native int natEnableDownload(final int sourceType);
	/**
	 * The source-type natives take the int from VGDrmSourceType.getValue.
	 */
	private native int natDisableDownload(final int sourceType);
	private native boolean natIsDownloadEnabled(final int sourceType);

	private native int natAllowDownloadOnCellular(final int sourceType);
	private native int natForbidDownloadOnCellular(final int sourceType);
	private native boolean natIsDownloadOnCellularAllowed(final int sourceType);
	
	private native int natAllowDownloadWhileStreaming(final int sourceType);
	private native int natForbidDownloadWhileStreaming(final int sourceType);
	private native boolean natIsDownloadWhileStreamingAllowed(final int sourceType);
	
	/**
	 * The per-asset natives take the long record id from VGDrmDownloadAsset.getRecordId.
	 */
	private native int natPauseAssetDownload(final long recordId);
	private native int natResumeAssetDownload(final long recordId);
	
	private native int natIncreaseDownloadPriority(final long recordId);
	private native int natDecreaseDownloadPriority(final long recordId);

}
