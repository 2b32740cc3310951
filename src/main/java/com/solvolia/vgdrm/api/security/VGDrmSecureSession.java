/*
 * Secure session to a peer: set its IP and port, open it asynchronously, run proximity checks and
 * read the last result, then close it.
 */
package com.solvolia.vgdrm.api.security;

public interface VGDrmSecureSession {

	void setPeerIP(String peerIp) throws IllegalStateException;

	void setPeerPort(int peerPort) throws IllegalStateException;

	void openAsync() throws IllegalStateException, VGDrmSecureSessionException;

	void close() throws VGDrmSecureSessionException;

	void doProximity() throws VGDrmSecureSessionException;

	VGDrmSecureSessionStatus getLastProximityStatus();

	boolean equals(VGDrmSecureSession secureSession);

	boolean isLastProximityCheckSucceeded();
}
