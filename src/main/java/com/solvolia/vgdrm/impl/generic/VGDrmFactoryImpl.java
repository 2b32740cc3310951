/*
 * Builds the library's objects for apps: managers are shared instances from each class's
 * getInstance, and sessions and requests are new objects on every call. The native library is
 * loaded once when this class is initialized. File and stream viewing sessions whose native handle
 * is 0 are returned as null, so callers of those three methods must check for null.
 */
package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloadRequest;
import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloader;
import com.solvolia.vgdrm.api.download.VGDrmOTTDownloadRequest;
import com.solvolia.vgdrm.api.download.VGDrmOTTDownloader;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;
import com.solvolia.vgdrm.api.generic.VGDrmLocalCatalog;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoRequest;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoSession;
import com.solvolia.vgdrm.api.media.VGDrmFileViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmHomeNetworkStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmOTTStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmStreamViewingSession;
import com.solvolia.vgdrm.api.security.VGDrmOutputProtection;
import com.solvolia.vgdrm.api.security.VGDrmSecureHttpConnection;
import com.solvolia.vgdrm.api.security.VGDrmSecureSession;
import com.solvolia.vgdrm.impl.base.VGDrmControllerImpl;
import com.solvolia.vgdrm.impl.download.VGDrmHomeNetworkDownloadRequestImpl;
import com.solvolia.vgdrm.impl.download.VGDrmHomeNetworkDownloaderImpl;
import com.solvolia.vgdrm.impl.download.VGDrmOTTDownloadRequestImpl;
import com.solvolia.vgdrm.impl.download.VGDrmOTTDownloaderImpl;
import com.solvolia.vgdrm.impl.media.VGDrmContentInfoRequestImpl;
import com.solvolia.vgdrm.impl.media.VGDrmContentInfoSessionImpl;
import com.solvolia.vgdrm.impl.media.VGDrmFileViewingSessionImpl;
import com.solvolia.vgdrm.impl.media.VGDrmHomeNetworkStreamViewingSessionImpl;
import com.solvolia.vgdrm.impl.media.VGDrmOTTStreamViewingSessionImpl;
import com.solvolia.vgdrm.impl.security.VGDrmOutputProtectionImpl;
import com.solvolia.vgdrm.impl.security.VGDrmSecureHttpConnectionImpl;
import com.solvolia.vgdrm.impl.security.VGDrmSecureSessionImpl;

public final class VGDrmFactoryImpl extends VGDrmFactory {
		 
	static {
	        // Runs once when the class is initialized, before any of its methods can run, so the
	        // objects handed out can reach their native methods.
	        System.loadLibrary("vgc"); // load  the native library
	 }

	@Override
	public VGDrmController getVGDrmController() {
		// Each getter here returns a shared instance, so repeated calls give the same object.
		return VGDrmControllerImpl.getInstance();
	}
	
	@Override
	public VGDrmOTTDownloader getVGDrmOTTDownloader() {
		// After VGDrmOTTDownloaderImpl.shutDown, this returns a newly built downloader.
		return VGDrmOTTDownloaderImpl.getInstance();
	}
	
	@Override
	public VGDrmHomeNetworkDownloader getVGDrmHomeNetworkDownloader() {
		return VGDrmHomeNetworkDownloaderImpl.getInstance();
	}

	@Override
	public VGDrmLocalCatalog getVGDrmLocalCatalog() {
		return VGDrmLocalCatalogImpl.getInstance();
	}
	
	@Override
	public VGDrmFileViewingSession createVGDrmFileViewingSession() {
		VGDrmFileViewingSessionImpl impl = new VGDrmFileViewingSessionImpl();
		// A handle of 0L means the native session was not created, and null is returned instead of
		// an unusable object.
		return (impl.getHandle() == 0L) ? null : impl;
	}
	
	@Override
	public VGDrmSecureSession createVGDrmSecureSession() {
		// Returned without a handle check, unlike the viewing sessions.
		return new VGDrmSecureSessionImpl();
	}
	
	@Override
	public VGDrmOTTStreamViewingSession createVGDrmOTTStreamViewingSession(final VGDrmStreamViewingSession.VGDrmStreamViewingSessionType viewingSessionType) {
		// The requested session type goes to the constructor, and a 0L handle again gives null.
		VGDrmOTTStreamViewingSessionImpl impl = new VGDrmOTTStreamViewingSessionImpl(viewingSessionType);
		return (impl.getHandle() == 0L) ? null : impl;
	}

	@Override
	public VGDrmHomeNetworkStreamViewingSession createVGDrmHomeNetworkViewingSession(final VGDrmStreamViewingSession.VGDrmStreamViewingSessionType viewingSessionType) {
		// Same rule as the OTT stream session: a 0L handle gives null.
		VGDrmHomeNetworkStreamViewingSessionImpl impl = new VGDrmHomeNetworkStreamViewingSessionImpl(viewingSessionType);
		return (impl.getHandle() == 0L) ? null : impl;
	}
	
	@Override
	public VGDrmSecureHttpConnection createVGDrmSecureHttpConnection() {
		return new VGDrmSecureHttpConnectionImpl();
	}

	@Override
	public VGDrmOutputProtection getVGDrmOutputProtection() {
		return VGDrmOutputProtectionImpl.getInstance();
	}
	
	@Override
	public VGDrmOTTDownloadRequest createVGDrmOTTDownloadRequest() {
		// Each call creates a new request object.
		return new VGDrmOTTDownloadRequestImpl();
	}
	
	@Override
	public VGDrmHomeNetworkDownloadRequest createVGDrmHomeNetworkDownloadRequest() {
		return new VGDrmHomeNetworkDownloadRequestImpl();
	}

	@Override
	public VGDrmContentInfoSession createVGDrmContentInfoSession() {
		return new VGDrmContentInfoSessionImpl();
	}

	@Override
	public VGDrmContentInfoRequest createVGDrmContentInfoRequest() {
		return new VGDrmContentInfoRequestImpl();
	}
}
