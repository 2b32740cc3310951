package com.solvolia.vgdrm.api.download;

import com.solvolia.vgdrm.api.generic.VGDrmAssetList;

/***************************************************************************************************************************
 * <p>
 * This interface enables the base downloader functions which are shared between live transmissions and VOD.<br>
 * This interface declares the live and VOD downloader functions.
 * </p>
 ***************************************************************************************************************************/
public interface VGDrmDownloader
{
	/***********************************************************************************************************
	 * <p>
	 * Add a download asset request.<br>
	 * </p>
	 * @param _request
	 * The download request to add.
	 * @return VGDrmDownloadAsset The newly added asset.
	 * @throws VGDrmDownloadException
	 * Might Throw a VGDrmDownloadException in case of a download related error. <br>
	 ***********************************************************************************************************/
	public VGDrmDownloadAsset addDownloadAssetRequest(final VGDrmDownloadRequest _request) throws VGDrmDownloadException;

	

	/**********************************************************************************************************
	 * <p>
	 * This function is used to create an VGDrmAssetList.
	 * Each call to the VGDrmDownloader.createAssetList(int, int) function invokes creation of a new asset list.
	 * </p>
	 * @param _pageNumber
	 *            The first page index.
	 * @param _pageSize
	 *            The page size.
	 * @return VGDrmAssetList List - Implements VGDrmAssetList interface. This list defines a set of elements which represent downloaded assets.
	 **********************************************************************************************************/
	public VGDrmAssetList createAssetList(int _pageNumber, int _pageSize);
	
	
	/**********************************************************************************************************
	 * <p>
	 * Returns the amount of currently downloaded + bookmarked download requests.
	 * </br> </p>
	 * @return number of download requests (downloaded+bookmarked)
	 **********************************************************************************************************/
	public int getTotalOfDownloadRequests();
}
