package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;

import java.io.Serializable;

/**
 * Session that fetches content info asynchronously; the result is read with getContentInfo once
 * retrieval has finished.
 */
public interface VGDrmContentInfoSession extends Serializable {
	
 /**
  * Method to stop the VGDrmContentInfoSession.
  * 
  * @exception VGDrmIllegalStateException
  * 			  Throws VGDrmIllegalStateException if called from an invalid state
  * 
  */
	void stop() throws VGDrmIllegalStateException;

 /**
  * This methods returns an VGDrmContentInfo object containing the ContentInfo of the URL set to get the VGDrmContentInfoSession.
  * 
  * @return
  * 		Returns VGDrmContentInfo containing the ContentInfo.
  * @exception IllegalStateException 
  *           Throws IllegalStateException if called from an invalid state.
  * 
  */
	VGDrmContentInfo getContentInfo() throws IllegalStateException;

 /**
  * This method is called to set the contentInfoRequest for the Session.
  *   
  * @param contentInfoRequest
  *        Input - VGDrmContentInfoRequest to be used by this session
  * 
  * @exception IllegalStateException
  * 		   Throws IllegalStateException if called from an invalid state.
  * 
  */
	void setContentInfoRequest(VGDrmContentInfoRequest contentInfoRequest) throws IllegalStateException;

 /**
  * This method triggers the asynchronous retrieval of the contentInfo based on the contentInfoRequest set.
  * 
  * @exception IllegalStateException		
  * 		   Throws IllegalStateException if called from an invalid state.
  * 
  */
	void startAsync() throws IllegalStateException;
	
	/**
	 * Category and extra key used to deliver this session object, likely in an Android intent;
	 * both strings must match on the sender and the receiver.
	 */
	final static String VGDRM_CATEGORY_CONTENT_INFO_SESSION = "com.solvolia.vgdrm.category.VGDRM_CATEGORY_CONTENT_INFO_SESSION";

	/**
	 * Extra key under which the session object is stored; the interface is Serializable so it can
	 * travel as an extra.
	 */
	final static String VGDRM_EXTRA_CONTENT_INFO_SESSION_OBJ = "contentInfoSessionObject";

	
	/**
	 * This method checks if the certain VGDrmContentInfoSession object is equal to this object.
	 * 
	 * @param contentInfoSession
	 *            the session to compare with
	 * @return true, if equal
	 */
	boolean equals(VGDrmContentInfoSession contentInfoSession);
}
