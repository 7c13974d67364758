// Stand-in for the novoda download-manager library (not served): ends a transfer early.
package com.novoda.downloadmanager.lib;

/**
 * Thrown when a transfer stops before the whole body is written: finalStatus is the
 * android.app.DownloadManager STATUS_* code the download ends in.
 */
class StopRequestException extends Exception {
    private final int finalStatus;

    StopRequestException(int finalStatus, String message) {
        super(message);
        this.finalStatus = finalStatus;
    }

    StopRequestException(int finalStatus, Throwable cause) {
        super(cause);
        this.finalStatus = finalStatus;
    }

    int getFinalStatus() {
        return finalStatus;
    }
}
