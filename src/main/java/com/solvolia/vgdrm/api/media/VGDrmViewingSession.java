package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmProtectionType;

import java.io.Serializable;

/**
 * Base viewing session; startAsync triggers retrieval of the local URL that getLocalURL later
 * returns.
 */
public interface VGDrmViewingSession extends Serializable {

 /**
  * Method to stop the VGDrmViewingSession.
  *     
  * @exception VGDrmIllegalStateException
  * 			  Throws VGDrmIllegalStateException if called from an invalid state
  * 
  */
	void stop() throws VGDrmIllegalStateException;

 /**
  * This method returns the local URL within the device for playing the contents.
  *         
  * @return
  * 		Returns localURL of the VGDrmViewingSession.
  * @exception VGDrmIllegalStateException 
  *           Throws VGDrmIllegalStateException if called from an invalid state.
  * 
  */
	String getLocalURL() throws VGDrmIllegalStateException;
	
 /**
  * This method triggers the asynchronous retrieval of the localURL.
  *            
  * @exception VGDrmIllegalStateException		
  * 		   Throws VGDrmIllegalStateException when called from an invalid state.
  * 
  */
	void startAsync() throws VGDrmIllegalStateException;
    
	
	/**
	 * Category string under which viewing session objects are delivered; it must match on the
	 * sender and the receiver.
	 */
	final static String VGDRM_CATEGORY_VIEWING_SESSION = "com.solvolia.vgdrm.category.VGDRM_CATEGORY_VIEWING_SESSION";
	/**
	 * Extra key for the session object; the interface extends Serializable so the object can be
	 * stored under it.
	 */
	final static String VGDRM_EXTRA_VIEWING_SESSION_OBJ = "viewingSessionObject";
	
 /**
  * Set the protection type to the VGDrmViewingSession.
  * 
  * @param protectionType
  * 		Input - VGDrmProtectionType to be set
  *          
  */
	void setProtectionType(VGDrmProtectionType protectionType);
	
	 /**
	  * This method clones the current VGDrmViewingSession and returns the cloned object
	  *         
	  * @return
	  * 		Returns a clone of the VGDrmViewingSession object
	  * 
	  */
	VGDrmViewingSession clone();

	/**
	 * This method checks if the certain VGDrmViewingSession object is equal to this object.
	 * 
	 * @param viewingSession
	 *            the session to compare with
	 * @return true, if equal
	 */
	boolean equals(VGDrmViewingSession viewingSession);
}
