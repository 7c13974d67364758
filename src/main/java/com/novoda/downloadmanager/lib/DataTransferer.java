/*
 * Contract for reading a connection's input stream into a new DownloadTask.State; may throw
 * StopRequestException.
 */
package com.novoda.downloadmanager.lib;

import java.io.InputStream;

interface DataTransferer {
    DownloadTask.State transferData(DownloadTask.State state, InputStream connectionStream) throws StopRequestException;
}
