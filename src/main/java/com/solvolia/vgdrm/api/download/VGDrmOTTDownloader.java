package com.solvolia.vgdrm.api.download;

/***************************************************************************************************************************
 * <p>
 * This interface enables the OTT downloader functions.<br>
 * This interface inherits the downloader functions of the downloader base interface and adds downloader functions which are NOT intended for live transmissions.
 * </p>
 ***************************************************************************************************************************/
public interface VGDrmOTTDownloader extends VGDrmDownloader
{
	/**********************************************************************************************************
	 * <p>
	 * Pauses a running download.<br>
	 * NOTE: In a case of a low quality network or when downloading in offline state, a pause request might be ignored.
	 * </p>
	 * @param _downloadAsset
	 *            The download asset to pause.
	 * @throws VGDrmDownloadException
	 *             Might throw a VGDrmDownloadException in case the given asset cannot be paused.
	 **********************************************************************************************************/
	public void pauseAssetDownload(final VGDrmDownloadAsset _downloadAsset) throws VGDrmDownloadException;

	/***********************************************************************************************************
	 * <p>
	 * Resumes a paused download.<br>
	 * Downloads in a state other than paused cannot be resumed.<br>
	 * NOTE: In a case of a low quality network or when downloading in offline state, a resume request might be ignored.
	 * </p>
	 * @param _downloadAsset
	 *            The download asset to resume.
	 * @throws VGDrmDownloadException
	 *             Might throw a VGDrmDownloadException in case the given asset cannot be resumed.
	 ***********************************************************************************************************/
	public void resumeAssetDownload(final VGDrmDownloadAsset _downloadAsset) throws VGDrmDownloadException;

	/*************************************************************************************************************************************
	 * <p>
	 * All downloads immediate stopped and no new downloads starts.
	 * </p>
	 ************************************************************************************************************************************/
	public void disableDownload();

	/*************************************************************************************************************************************
	 * <p>
	 * Enables downloads.
	 * </p>
	 ************************************************************************************************************************************/
	public void enableDownload();

	/*************************************************************************************************************************************
	 * 
	 * <p>
	 * Checks if the download is enabled.
	 * </p>
	 * 
	 * @return bool true if download enabled, false other wise.
	 ************************************************************************************************************************************/
	public boolean isDownloadEnabled();

	/*************************************************************************************************************************************
	 * Prohibits running downloads when there is a cellular network connection.
	 ************************************************************************************************************************************/
	public void forbidDownloadOnCellularNetwork();

	/*************************************************************************************************************************************
	 * Allows running downloads when there is a cellular network connection.
	 ************************************************************************************************************************************/
	public void allowDownloadOnCellularNetwork();

	/*************************************************************************************************************************************
	 * Checks if downloads are allowed to run when there is a cellular network connection.
	 * 
	 * @return bool true if download allowed, false otherwise.
	 ************************************************************************************************************************************/
	public boolean isDownloadOnCellularNetworkAllowed();

	/*************************************************************************************************************************************
	 * Prohibits running downloads when stream play is running.
	 ************************************************************************************************************************************/
	public void forbidDownloadWhileStreaming();

	/*************************************************************************************************************************************
	 * Allows running downloads when stream play is running.
	 ************************************************************************************************************************************/
	public void allowDownloadWhileStreaming();

	/*************************************************************************************************************************************
	 * Checks if downloads are allowed to run when stream play is running.
	 * 
	 * @return bool true if download allowed, false other wise.
	 ************************************************************************************************************************************/
	public boolean isDownloadWhileStreamingAllowed();

	/*************************************************************************************************************************************
	 * Increases the priority of a download. if the request is already at highest priory there is no impact.
	 * 
	 * @param _downloadAsset
	 *            The download asset to increase.
	 ************************************************************************************************************************************/
	public void increaseDownloadPriority(final VGDrmDownloadAsset _downloadAsset) throws VGDrmDownloadException;

	/*************************************************************************************************************************************
	 * Decreases the priority of a download. if the request is already at lowest priory there is no impact.
	 * 
	 * @param _downloadAsset
	 *            The download asset to decrease.
	 ************************************************************************************************************************************/
	public void decreaseDownloadPriority(final VGDrmDownloadAsset _downloadAsset) throws VGDrmDownloadException;

}
