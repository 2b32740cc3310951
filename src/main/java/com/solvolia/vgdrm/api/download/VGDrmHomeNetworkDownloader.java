package com.solvolia.vgdrm.api.download;

/**
 * The downloader used to manage downloads from a home network device.
 */
public interface VGDrmHomeNetworkDownloader extends VGDrmDownloader {
}
