/*
 * Callback reporting bytes read so far, total length and completion.
 */
package com.alvavex.readerlib.download;

/**
 * Desction:下载回调
 *
 */
public interface DownloadProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
