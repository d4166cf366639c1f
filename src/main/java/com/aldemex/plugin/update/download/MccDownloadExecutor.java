/*
 * Runs file downloads one after another on a single background thread shared by the whole process.
 * Each response body is written to a local path, and each step is reported through a FileCallback
 * on that thread: beforeDownload, onStart, downloadProgress for each chunk, then onSuccess or
 * onError.
 */
package com.aldemex.plugin.update.download;

import com.aldemex.http.VKHttp;
import com.aldemex.plugin.update.net.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载线程，依次下载文件
 */
public class MccDownloadExecutor {
    private static final MccDownloadExecutor instance = new MccDownloadExecutor();
    /**
     * With one thread, a download queued while another runs starts only after the first ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static MccDownloadExecutor getInstance() {
        return instance;
    }

    /**
     * @param isContinue 调用方都传false，不续传
     * @param fileSize   服务端未给出长度时使用的文件大小
     */
    public void addDownloadFile(final boolean isContinue, final String url, final long fileSize, final String localPath, final FileCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.beforeDownload();
                Response response;
                try {
                    response = download(url, fileSize, localPath, callback);
                } catch (Exception e) {
                    // Every failure, including a non-2xx status, an I/O error or a bad URL,
                    // arrives here with code -1 and count 1.
                    callback.onError(-1, 1, e);
                    return;
                }
                callback.onSuccess(response);
            }
        });
    }

    private Response download(String url, long fileSize, String localPath, FileCallback callback) throws IOException {
        File file = new File(localPath);
        // Creates missing parent folders. The file is then overwritten from the start, not
        // appended to.
        file.getParentFile().mkdirs();
        callback.onStart();
        try (Response response = VKHttp.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            long length = response.body().contentLength();
            // contentLength is -1 when the server sends no length. For example, with no length and
            // fileSize 0, total is 0 while current keeps growing.
            long total = length >= 0 ? length : fileSize;
            long current = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    // Called once per read, and a read returns at most 8192 bytes, so a 20000-byte
                    // body gives at least three calls.
                    callback.downloadProgress(current, total);
                }
            }
            return response;
        }
    }
}
