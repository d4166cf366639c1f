/*
 * Loads one Bitmap off the main thread from either a network URL or a local file path, then hands
 * it, or null on any failure, to an IFeedBack on the main thread. doInBackground picks the source
 * and onPostExecute delivers the result.
 */
package org.solmera.plugin.wx.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.solmera.plugin.wx.IFeedBack;

public class DownloadAsyncTask extends AsyncTask<String, Integer, Bitmap> {
    private Context context;
    private IFeedBack<Bitmap> feedBack;

    public DownloadAsyncTask(Context context, IFeedBack<Bitmap> feedBack) {
        this.context = context;
        this.feedBack = feedBack;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first argument is used.
        String url = params[0];
        // Needs the app's external cache directory; when it is unavailable the load is skipped and
        // null is returned, even for a local path.
        File cacheDir = context.getExternalCacheDir();
        String savePath = cacheDir != null ? cacheDir.getAbsolutePath() : null;
        Bitmap bitmap = null;
        if (savePath != null) {
            try {
                // URLUtil.isNetworkUrl accepts http and https addresses; anything else is decoded
                // as a file path.
                if(URLUtil.isNetworkUrl(url)){
                    bitmap = downloadFile(url, savePath);
                }else{
                    bitmap = BitmapFactory.decodeFile(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap == null) {
            Log.w("下载下来的文件的路径是", "下载失败");
        }
        // Called even when bitmap is null, so the receiver must handle a failed load.
        feedBack.onFeedback(bitmap);
    }

    public Bitmap downloadFile(String urlAddress, String downloadDir) {

        Bitmap bitmap = null;
        // try-with-resources closes the stream; a failure to open, read or decode yields null
        // instead of an exception.
        try (InputStream inputStream = new URL(urlAddress).openStream()) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
