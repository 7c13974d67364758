// Stand-in for the novoda download-manager library (not served): a read-only snapshot of one
// download as the manager's table holds it.
package com.novoda.downloadmanager;

/**
 * One download (a batch of one file). Status is one of the android.app.DownloadManager STATUS_*
 * codes; totalBytes is -1 while the size is unknown.
 */
public class Download {
    private final long id;
    private final int status;
    private final long currentBytes;
    private final long totalBytes;

    public Download(long id, int status, long currentBytes, long totalBytes) {
        this.id = id;
        this.status = status;
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
