package com.solvolia.vgdrm.api.download;

import com.solvolia.vgdrm.api.media.VGDrmAudioInfo;
import com.solvolia.vgdrm.api.media.VGDrmSubtitleInfo;

/***********************************************************************************************************
 * <p>
 * This interface represents the content asset and the various settings addressed to the OTT downloader.<br>
 * All settings should be made on this object prior to passing it to the download methods.
 * </p>
 ***********************************************************************************************************/
public interface VGDrmOTTDownloadRequest extends VGDrmDownloadRequest
{
	/**********************************************************************************************************
	 * <p>
	 * Set the CDN Parameter. <br>
	 * This is the Parameter that is required to acquire the CDN resource manager.
	 * The CDN resource manager provides the requested download playlist.
	 * </p>
	 * @param _cdnParameter
	 *            The required CDN Parameter.
	 **********************************************************************************************************/
	public void setCDNParameter(final String _cdnParameter);

	/**********************************************************************************************************
	 * <p>
	 * Set the Vendor Authorization Data. <br>
	 * This is the Data that is required to acquire the CDN resource manager.
	 * The CDN resource manager provides the requested download playlist.
	 * </p>
	 * 
	 * @param _vendorAuthData
	 *            The required Vendor Authorization Data.
	 **********************************************************************************************************/
	public void setVendorAuthorizationData(final String _vendorAuthData);

	/***********************************************************************************************************
	 * <p>
	 * Set the DrmToken. <br>
	 * This is the DRM token that is required in case the entitlement service is used.
	 * </p>
	 * @param _drmToken
	 *            The DRM Token
	 ***********************************************************************************************************/
	public void setDrmToken(final String _drmToken);

	/***********************************************************************************************************
	 * <p>
	 * Set the DrmOfferPacket.<br>
	 * </p>
	 * @param _drmOfferPacket
	 *                The DRM OfferPacket
	 ***********************************************************************************************************/
	public void setDrmOfferPacket(final String _drmOfferPacket);
	
	/***********************************************************************************************************
	 * <p>
	 * Set the audio info. <br>
	 * </p>
	 * @param _audios
	 *            The audios information representation.
	 ***********************************************************************************************************/
	public void setAudioInfo(final VGDrmAudioInfo[] _audios);
	
	/***********************************************************************************************************
	 * <p>
	 * Set the subtitle info. <br>
	 * </p>
	 * @param _subtitles
	 *            The subtitle information representation.
	 ***********************************************************************************************************/
	public void setSubtitleInfo(final VGDrmSubtitleInfo[] _subtitles);
	

	/***********************************************************************************************************
	 * <p>
	 * Set the Asset Id. <br>
	 * </p>
	 * @param _assetId
	 *            The Asset Id.
	 ***********************************************************************************************************/
	void setAssetId(String _assetId);
	
}
