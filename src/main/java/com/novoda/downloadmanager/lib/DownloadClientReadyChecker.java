/*
 * Decides whether a Download may proceed; the shared READY instance permits every download.
 */
package com.novoda.downloadmanager.lib;

import com.novoda.downloadmanager.Download;

public interface DownloadClientReadyChecker {

    Ready READY = new Ready();

    boolean isAllowedToDownload(Download download);

    class Ready implements DownloadClientReadyChecker {
        @Override
        public boolean isAllowedToDownload(Download download) {
            // Never inspects the argument, so any download, even null, is allowed.
            return true;
        }
    }
}
