/*
 * Abstract factory for the VGDrm objects: getInstance lazily builds a single VGDrmFactoryImpl and
 * returns that same object on every later call. The get methods give controllers, downloaders, the
 * local catalog and output protection, and the create methods give viewing, secure and content
 * info sessions and the download and content info requests, all through the subclass.
 */
package com.solvolia.vgdrm.api.generic;

import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloadRequest;
import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloader;
import com.solvolia.vgdrm.api.download.VGDrmOTTDownloadRequest;
import com.solvolia.vgdrm.api.download.VGDrmOTTDownloader;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoRequest;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoSession;
import com.solvolia.vgdrm.api.media.VGDrmFileViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmHomeNetworkStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmOTTStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmStreamViewingSession;
import com.solvolia.vgdrm.api.security.VGDrmOutputProtection;
import com.solvolia.vgdrm.api.security.VGDrmSecureHttpConnection;
import com.solvolia.vgdrm.api.security.VGDrmSecureSession;
import com.solvolia.vgdrm.impl.generic.VGDrmFactoryImpl;

/**
 * Entry point of the VGDrm API: gives the process-wide factory of the VGDrm objects.
 */
public abstract class VGDrmFactory {

	/**
	 * Null until the first getInstance call, and never reset in this class.
	 */
	private static VGDrmFactory instance = null;

	/**
	 * Synchronized, so two threads calling at once cannot both see null and build two factories.
	 */
	public static synchronized VGDrmFactory getInstance() {
		if (instance == null) {
			instance = new VGDrmFactoryImpl();
		}
		return instance;
	}

	public abstract VGDrmController getVGDrmController();

	public abstract VGDrmOTTDownloader getVGDrmOTTDownloader();

	public abstract VGDrmHomeNetworkDownloader getVGDrmHomeNetworkDownloader();

	public abstract VGDrmLocalCatalog getVGDrmLocalCatalog();

	public abstract VGDrmFileViewingSession createVGDrmFileViewingSession();

	public abstract VGDrmSecureSession createVGDrmSecureSession();

	/**
	 * The session type is the only argument; stream session classes pass its int value to the
	 * native agent when they are constructed.
	 */
	public abstract VGDrmOTTStreamViewingSession createVGDrmOTTStreamViewingSession(final VGDrmStreamViewingSession.VGDrmStreamViewingSessionType viewingSessionType);

	public abstract VGDrmHomeNetworkStreamViewingSession createVGDrmHomeNetworkViewingSession(final VGDrmStreamViewingSession.VGDrmStreamViewingSessionType viewingSessionType);

	public abstract VGDrmSecureHttpConnection createVGDrmSecureHttpConnection();

	public abstract VGDrmOutputProtection getVGDrmOutputProtection();

	public abstract VGDrmOTTDownloadRequest createVGDrmOTTDownloadRequest();

	public abstract VGDrmHomeNetworkDownloadRequest createVGDrmHomeNetworkDownloadRequest();

	public abstract VGDrmContentInfoSession createVGDrmContentInfoSession();

	public abstract VGDrmContentInfoRequest createVGDrmContentInfoRequest();
}
