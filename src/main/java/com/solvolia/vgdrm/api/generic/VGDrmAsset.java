package com.solvolia.vgdrm.api.generic;

import java.io.Serializable;

/**********************************************************************************************************
 * <p>
 * This interface defines the relevant asset information.
 * </p>
 *************************************************************************************************************************/
public interface VGDrmAsset extends Serializable { 
	
	/**********************************************************************************************************
	 * <p>
	 * Get the asset custom meta data string.<br>
	 * </p>
	 * 
	 * @return json format string.
	 **********************************************************************************************************/
	public String getCustomMetadataJSON();

	/**********************************************************************************************************
	 * <p>
	 * Get the asset custom meta data value according to the key.<br>
	 * </p>
	 * 
	 * @param key
	 *            key string used to find the requested value.<br>
	 * @return requested value
	 **********************************************************************************************************/
	public String getCustomMetadataByPropertyName(String key);
	
	/**********************************************************************************************************
	 * <p>
	 * Set the asset custom meta data string.<br>
	 * </p>

	 * @param json format string.<br>
	 * @throws VGDrmRuntimeException
	 **********************************************************************************************************/
	public void setCustomMetadataJSON(String json) throws VGDrmRuntimeException;

	/**********************************************************************************************************
	 * <p>
	 * Get the asset duration.<br>
	 * </p>
	 * 
	 * @return The asset duration.
	 **********************************************************************************************************/
	public long getDuration();

	/**********************************************************************************************************
	 * <p>
	 * Get the asset expiration date. <br>
	 * </p>
	 * 
	 * @return The asset expiration date.
	 **********************************************************************************************************/
	public String getExpirationDate();

	/**********************************************************************************************************
	 * <p>
	 * Get the source of the media.<br>
	 * </p>
	 * 
	 * @return The type of the source.
	 **********************************************************************************************************/
	public VGDrmSourceType getSourceType();

	/**********************************************************************************************************
	 * <p>
	 * Get the asset ID.
	 * </p>
	 * 
	 * @return The asset identifier.
	 **********************************************************************************************************/
	public String getAssetId();

	/***********************************************************************************************************
	 * <p>
	 * Get the domain ID of the domain that owns the asset.<br>
	 * </p>
	 * 
	 * @return string The domain ID of the current asset.
	 ***********************************************************************************************************/
	public String getDomainId();

	/**********************************************************************************************************
	 * <p>
	 * Get the asset quality label.
	 * </p>
	 * 
	 * @return The quality string label.
	 **********************************************************************************************************/
	public String getContentQuality();
	
	/**********************************************************************************************************
	 * <p>
	 * Returns the time left to expiration in minutes.
	 * </p>
	 * 
	 * @return The time in minutes.
	 **********************************************************************************************************/
	public int getTimeLeftToExpirationMinutes();

	/**********************************************************************************************************
	 * <p>
	 * Compares this asset to another asset. <br>
	 * </p>
	 * 
	 * @param _asset The asset to compare to.
	 * @return Returns true if the assets are the same; returns false otherwise.
	 **********************************************************************************************************/
	public boolean equals(VGDrmAsset _asset);
	
	/**********************************************************************************************************
	 * <p>
	 * Gets Record Id of the downloaded content.
	 * </p>
	 * 
	 * @return The record id.
	 **********************************************************************************************************/
	public long getRecordId();
}
