// Stand-in for the novoda download-manager library (not served): one HTTP GET of a download's
// URI into its destination file, run on the manager's download thread.
package com.novoda.downloadmanager.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;

/**
 * A partial file is continued with a Range request; a server that answers 200 instead gets the
 * file rewritten from the start. Progress goes to the manager at most every PROGRESS_INTERVAL_MS.
 */
class DownloadTask implements Runnable, DataTransferer, DataWriter {
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final int TIMEOUT_MS = 20000;
    private static final long PROGRESS_INTERVAL_MS = 500;

    /** Bytes written so far and the expected total (-1 while unknown). */
    static class State {
        long currentBytes;
        long totalBytes = -1;
        long lastProgressTime;
    }

    final long id;
    private final String uri;
    final File file;
    final boolean allowMobileData;
    private final DownloadManager manager;
    private OutputStream out;
    /** The transfer's state once the server has answered. */
    private State state;
    /** Set by the manager (pause, remove, network lost); the status is then the manager's. */
    volatile boolean stopped;
    /** The download was removed: its file goes when the transfer has let go of it. */
    volatile boolean removed;

    DownloadTask(DownloadManager manager, long id, String uri, File file, boolean allowMobileData) {
        this.manager = manager;
        this.id = id;
        this.uri = uri;
        this.file = file;
        this.allowMobileData = allowMobileData;
    }

    @Override
    public void run() {
        int finalStatus;
        try {
            execute();
            finalStatus = STATUS_SUCCESSFUL;
        } catch (StopRequestException e) {
            finalStatus = e.getFinalStatus();
        } catch (RuntimeException e) {
            finalStatus = STATUS_FAILED;
        }
        if (state != null) {
            // The bytes on disk also when the transfer stopped between two progress reports.
            manager.onProgress(this, state);
        }
        manager.onTaskEnded(this, finalStatus);
    }

    private void execute() throws StopRequestException {
        checkStopped();
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new StopRequestException(STATUS_FAILED, "Cannot create " + folder);
        }
        long offset = file.length();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            checkStopped();
            State state = new State();
            long length = parseLength(connection.getHeaderField("Content-Length"));
            boolean append = code == HttpURLConnection.HTTP_PARTIAL && offset > 0;
            if (append) {
                state.currentBytes = offset;
                state.totalBytes = length < 0 ? -1 : offset + length;
            } else if (code == HttpURLConnection.HTTP_OK) {
                state.totalBytes = length;
            } else {
                if (code == 416) {
                    // The partial file does not fit what the server has: start again next time.
                    file.delete();
                }
                throw new StopRequestException(STATUS_FAILED, "HTTP " + code + " for " + uri);
            }
            this.state = state;
            if (length > 0 && folder != null && length > folder.getUsableSpace()) {
                throw new StopRequestException(STATUS_FAILED, "Insufficient space for " + file);
            }
            manager.onProgress(this, state);
            try (InputStream in = connection.getInputStream();
                 OutputStream fileOut = new FileOutputStream(file, append)) {
                out = fileOut;
                transferData(state, in);
            }
        } catch (IOException e) {
            checkStopped();
            throw new StopRequestException(STATUS_FAILED, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public State transferData(State state, InputStream connectionStream) throws StopRequestException {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            int read;
            while ((read = connectionStream.read(buffer)) != -1) {
                checkStopped();
                state = write(state, buffer, read);
                long now = System.currentTimeMillis();
                if (now - state.lastProgressTime >= PROGRESS_INTERVAL_MS) {
                    state.lastProgressTime = now;
                    manager.onProgress(this, state);
                }
            }
        } catch (IOException e) {
            checkStopped();
            throw new StopRequestException(STATUS_FAILED, e);
        }
        if (state.totalBytes >= 0 && state.currentBytes != state.totalBytes) {
            throw new StopRequestException(STATUS_FAILED, "Connection closed at " + state.currentBytes
                    + " of " + state.totalBytes + " bytes");
        }
        return state;
    }

    @Override
    public State write(State state, byte[] buffer, int length) throws StopRequestException {
        try {
            out.write(buffer, 0, length);
        } catch (IOException e) {
            throw new StopRequestException(STATUS_FAILED, e);
        }
        state.currentBytes += length;
        return state;
    }

    private void checkStopped() throws StopRequestException {
        if (stopped) {
            throw new StopRequestException(STATUS_PAUSED, "Stopped");
        }
    }

    private static long parseLength(String header) {
        try {
            return header == null ? -1 : Long.parseLong(header.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
