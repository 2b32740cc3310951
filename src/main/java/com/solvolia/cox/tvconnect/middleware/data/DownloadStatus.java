/*
 * Lists the three download states, each with an integer code from 0 to 2. fromValue maps a code
 * back to its constant.
 */
package com.solvolia.cox.tvconnect.middleware.data;

/** enum DownloadStatus
 *
 *  @brief enum to represent download status
 */
public enum DownloadStatus {
    IN_PROGRESS(0), FAILURE(1), SUCCESS(2);

    private final int value;

    private DownloadStatus(int value) {
        this.value = value;
    }

    /**
     * fromValue(2) returns SUCCESS; any code outside 0 to 2, such as 5, returns null, so callers
     * must handle null.
     */
    public static DownloadStatus fromValue(int val) {
        DownloadStatus status = null;
        switch(val) {
            case 0:
                status = IN_PROGRESS;
                break;
            case 1:
                status =  FAILURE;
                break;
            case 2:
                status = SUCCESS;
                break;
        }
        return status;
    }
}
