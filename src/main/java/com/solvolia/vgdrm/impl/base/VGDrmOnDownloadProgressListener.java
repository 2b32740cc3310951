/*
 * Package-private callback for a record's download progress, in kilobytes and in milliseconds.
 */
package com.solvolia.vgdrm.impl.base;

interface VGDrmOnDownloadProgressListener {

	void onDownloadProgress(long recordId, long availableKBytes, long totalKBytes, long availableMilliSec, long totalMilliSec);
}
