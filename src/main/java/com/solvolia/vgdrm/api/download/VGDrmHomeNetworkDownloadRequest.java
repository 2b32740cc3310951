/*
 * Download request type with no members of its own, for home network sources.
 */
package com.solvolia.vgdrm.api.download;

public interface VGDrmHomeNetworkDownloadRequest extends VGDrmDownloadRequest {
}
