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
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static MccDownloadExecutor getInstance() {
        return instance;
    }

    /**
     * @param isContinue 文件已存在时是否续传
     * @param fileSize   服务端未给出长度时使用的文件大小
     */
    public void addDownloadFile(final boolean isContinue, final String url, final long fileSize, final String localPath, final FileCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.beforeDownload();
                for (int errorCount = 1; ; errorCount++) {
                    Response response;
                    try {
                        response = download(isContinue, url, fileSize, localPath, callback);
                    } catch (Exception e) {
                        if (callback.onError(-1, errorCount, e)) {
                            continue;
                        }
                        return;
                    }
                    callback.onSuccess(response);
                    return;
                }
            }
        });
    }

    private Response download(boolean isContinue, String url, long fileSize, String localPath, FileCallback callback) throws IOException {
        File file = new File(localPath);
        file.getParentFile().mkdirs();
        long current = isContinue && file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (current > 0) {
            request.header("Range", "bytes=" + current + "-");
        }
        callback.onStart();
        try (Response response = VKHttp.getInstance().getOkHttpClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            if (response.code() != 206) {
                current = 0;
            }
            long length = response.body().contentLength();
            long total = length >= 0 ? current + length : fileSize;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, current > 0)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    callback.downloadProgress(current, total);
                }
            }
            return response;
        }
    }
}
