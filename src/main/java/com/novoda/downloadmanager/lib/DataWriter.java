/*
 * Contract that writes a buffer of the given length and returns the resulting DownloadTask.State.
 */
package com.novoda.downloadmanager.lib;

interface DataWriter {

    DownloadTask.State write(DownloadTask.State state, byte[] buffer, int length) throws StopRequestException;

}
