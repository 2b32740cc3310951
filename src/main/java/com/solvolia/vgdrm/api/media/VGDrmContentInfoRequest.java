package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.api.generic.VGDrmRequest;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;

/**
 * Request describing which content to query; passed to a content info session through
 * setContentInfoRequest before startAsync.
 */
public interface VGDrmContentInfoRequest extends VGDrmRequest{

    
    /**
     * This function is used to set url to VGDrmContentInfoRequest
     * 
     * @param url
     * Input - the URL string
     *          
     */
    void setUrl(String url);
    
     /**
     * This function is used to set urlType to VGDrmContentInfoRequest
     * 
     * @param urlType
     * Input - VGDrm URL type
     *          
     */
    void setUrlType(VGDrmURLType urlType);

    
    /**
     * This function is used to set asset id to VGDrmContentInfoRequest
     * 
     * @param assetId
     * Input - the asset id string
     *          
     */
    void setAssetId(String assetId);
    

    /**
     * This function is used to set the CDN parameter to VGDrmContentInfoRequest
     *
     * @param CDNParameter
     * Input - the CDN parameter string
     */
    void setCDNParameter(String CDNParameter);
}
