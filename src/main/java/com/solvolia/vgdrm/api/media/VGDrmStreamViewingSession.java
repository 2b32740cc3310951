package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;
import com.solvolia.vgdrm.api.security.VGDrmSecureSession;

/**
 * Viewing session for streamed content; URL, URL type and secure session are set before
 * startAsync, and setters throw when called from an invalid state.
 */
public interface VGDrmStreamViewingSession extends VGDrmViewingSession {

 /**
  * Set URLType to the VGDrmStreamViewingSession.
  * 
  * @param urlType
  * 		Input - Value to set
  *               
  * @exception VGDrmIllegalStateException		
  * 		   Throws VGDrmIllegalStateException when called from an invalid state.
  * 
  */
	void setURLType(VGDrmURLType urlType) throws VGDrmIllegalStateException;

 /**
  * Set URL to the VGDrmStreamViewingSession.
  *      
  * @param url
  *        Input - Value to set
  *               
  * @exception VGDrmIllegalStateException		
  * 		   Throws VGDrmIllegalStateException when called from an invalid state.
  * 
  */
	void setURL(String url) throws VGDrmIllegalStateException;

 /**
  * It sets the security session for this object.   
  *   
  * @param secureSession
  *        Input - secureSession VGDrmSecureSession object.
  *             
  * @exception VGDrmIllegalStateException		
  *        Throws VGDrmIllegalStateException when called from an invalid state.
  * 
  */
	void setSecureSession(VGDrmSecureSession secureSession) throws VGDrmIllegalStateException;

 /**
  * This methods returns an array of integers containing the latest retrieved network status,
  * such as the ProximityStatus and SecureSessionStatus.
  * 
  * @return
  * 		Returns an int array containing the status.
  * @exception VGDrmIllegalStateException 
  *           Throws VGDrmIllegalStateException if called from an invalid state.
  * 
  */
	int[] getLastNetworkStatus() throws VGDrmIllegalStateException;

	/**
	 * Kind of stream session; the int value is fixed per constant, so code that reads getValue
	 * relies on these numbers rather than on ordinal order.
	 */
	enum VGDrmStreamViewingSessionType {
		/** This is a live stream viewing session */
		VGDRM_VIEWING_SESSION_TYPE_LIVE_STREAM(0),
		/** This is a live event viewing session */
		VGDRM_VIEWING_SESSION_TYPE_LIVE_EVENT(1),
		/** This is a Video on Demand viewing session */
		VGDRM_VIEWING_SESSION_TYPE_VOD(2);

		/**
		 * Each constant supplies its own numeric value, so reordering the constants leaves the
		 * values unchanged.
		 */
		private VGDrmStreamViewingSessionType(int value) {
			this.value = value;
		}

		/**
		 * @return Returns the value of the input type.
		 */
		public int getValue() {
			return value;
		}

		/** The value of the input type */
		private int value;
	}
}
