/*
 * Receives each stage of one download from MccDownloadExecutor, in order: beforeDownload, onStart,
 * downloadProgress repeatedly, then onSuccess or onError.
 */
package com.aldemex.plugin.update.net;

import okhttp3.Response;

/**
 * 文件下载的回调，在下载线程执行
 */
public interface FileCallback {
    void beforeDownload();

    void onStart();

    void onSuccess(Response response);

    /**
     * @param errorCount 第几次失败
     */
    boolean onError(int errorCode, int errorCount, Exception e);

    void downloadProgress(long currentSize, long totalSize);
}
