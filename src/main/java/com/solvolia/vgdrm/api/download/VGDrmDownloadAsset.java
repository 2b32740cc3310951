package com.solvolia.vgdrm.api.download;

import com.solvolia.vgdrm.api.generic.VGDrmAsset;

/***********************************************************************************************************
 * <p>
 * This interface enables the manipulation of a single asset from a asset list.
 * This interface is used to acquire information regarding every element in the asset list.
 * </p>
 ***********************************************************************************************************/
public interface VGDrmDownloadAsset extends VGDrmAsset
{

	// Download category
	public static final String VGDRM_CATEGORY_DOWNLOAD_PROGRESS = "com.solvolia.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_PROGRESS";
	/**
	 * Category for state change broadcasts; the new state arrives under
	 * VGDRM_EXTRA_DOWNLOAD_STATE.
	 */
	public static final String VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE = "com.solvolia.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE";
	/**
	 * Extra keys put on download broadcasts; receivers must match these strings exactly.
	 */
	public static final String VGDRM_EXTRA_ASSET_DURATION = "duration";
	public static final String VGDRM_EXTRA_ASSET_SIZE = "size";
	/**
	 * The asset itself is carried under this key; VGDrmAsset is Serializable, so it can travel as
	 * an intent extra.
	 */
	public static final String VGDRM_EXTRA_DOWNLOAD_ASSET_OBJ = "downloadAssetObj";
	public static final String VGDRM_EXTRA_DOWNLOAD_STATE = "downloadState";
	/**
	 * Downloaded amount in kilobytes, matching getAvailableKBytes().
	 */
	public static final String VGDRM_EXTRA_AVAILABLE_KBYTES = "availableKBytes";
	/**
	 * Downloaded playable time in milliseconds, matching getAvailableMilliSec().
	 */
	public static final String VGDRM_EXTRA_AVAILABLE_MILLISEC = "availableMilliSec";

	/*******************************************************************************************************
	 * <p>
	 * The possible download states.
	 * </p>
	 ******************************************************************************************************/
	public static enum VGDrmDownloadState {

		// Download is running
		VGDRM_DOWNLOADING(0),
		// Download is complete
		VGDRM_DOWNLOAD_COMPLETED(1),
		// Download Failed
		VGDRM_DOWNLOAD_FAILED(2),
		// Download is paused
		VGDRM_DOWNLOAD_PAUSED(3),
		// Download is queued
		VGDRM_DOWNLOAD_QUEUED(4),
		
		// Download is booking
		VGDRM_DOWNLOAD_BOOKING(5),
		
		// Download is booking failed
		VGDRM_DOWNLOAD_BOOKING_FAILED(6);


		/**
		 * Explicit state code, independent of declaration order.
		 */
		private int state;

		/**
		 * Codes run 0 to 6 in declaration order; a new state needs a new unique code.
		 */
		private VGDrmDownloadState(int _state) {
			this.state = _state;
		}

		/**
		 * final, so no constant body can override the returned code.
		 */
		public final int getValue() {
			return state;
		}
	}

	/**********************************************************************************************************
	 * <p>
	 * Get the download state of the asset.
	 * </p>
	 * 
	 * @return VGDrmDownloadState The download state.
	 **********************************************************************************************************/
	public VGDrmDownloadState getDownloadState();

	/**********************************************************************************************************
	 * <p>
	 * Get the download failure reason. <br>
	 * In case of an unknown reason, VGDRM_EVENT_INFO_UNAVAILABLE is returned.
	 * </p>
	 * 
	 * @return The download failure reason.
	 **********************************************************************************************************/
	public int getDownloadFailureReason();

	/**********************************************************************************************************
	 * <p>
	 * Get the download failure detailed error code.
	 * </p>
	 * 
	 * @return The download failure detailed error code.
	 **********************************************************************************************************/
	public int getDownloadFailurePayload();

	/*******************************************************************************************************************
	 * <p>
	 * Get the available time of the downloaded part in milliseconds.
	 * 
	 * </p>
	 ******************************************************************************************************************/
	public long getAvailableMilliSec();

	/*******************************************************************************************************************
	 * <p>
	 * Get the available size of the downloaded part in KBytes.
	 * </p>
	 ******************************************************************************************************************/
	public long getAvailableKBytes();

}
