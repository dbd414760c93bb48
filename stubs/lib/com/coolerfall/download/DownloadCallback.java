// Stand-in for the coolerfall download manager's DownloadCallback, which no registry serves.
package com.coolerfall.download;

/**
 * Progress and result of one download.
 */
public interface DownloadCallback {
    void onStart(int downloadId, long totalBytes);

    void onProgress(int downloadId, long bytesWritten, long totalBytes);

    void onSuccess(int downloadId, String filePath);

    void onFailure(int downloadId, int statusCode, String errMsg);
}
