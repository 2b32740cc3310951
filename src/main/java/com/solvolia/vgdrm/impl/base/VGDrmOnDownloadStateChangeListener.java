/*
 * Package-private callback that is told when a record's download state changes.
 */
package com.solvolia.vgdrm.impl.base;

interface VGDrmOnDownloadStateChangeListener {

	void onDownloadStateChange(long recordId, int downloadState);
}
