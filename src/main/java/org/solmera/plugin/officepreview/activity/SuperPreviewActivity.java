/*
 * Alternative preview screen that downloads remote files through the system DownloadManager
 * instead of an AsyncTask. Path setup and the handling of local and cached files match
 * FilePreviewActivity: the source comes from the savePath extra, and remote files are cached in
 * the app's external Downloads folder under a hashed name. A missing remote file is enqueued with
 * DownloadManager, whose request writes to that same location. A receiver registered in onCreate
 * and unregistered in onDestroy waits for the completion broadcast, then displays the file or
 * shows a failure toast.
 */
package org.solmera.plugin.officepreview.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;

import org.solmera.plugin.officepreview.R;
import org.solmera.plugin.officepreview.utils.FilePreviewUtils;
import org.solmera.plugin.officepreview.utils.Md5Tool;
import org.solmera.plugin.officepreview.widget.SuperPreviewView;

/**
 * 该方法的缺点：依赖系统的 “文件下载” 应用（DownloadManager）
 */
@Deprecated
public class SuperPreviewActivity extends AppCompatActivity {
    private static String TAG = "SuperPreviewActivity";

    private String urlOrFilePath; // 文件路径

    private SuperPreviewView mSuperFileView;
    private BroadcastReceiver receiver;
    private String savePath;// 下载到本地的路径
    private String downloadFileName;// 下载文件的名字
    /**
     * Id returned by DownloadManager.enqueue and compared against each completion broadcast; it
     * stays -1 until a download has been enqueued.
     */
    private long downloadId = -1;


    /**
     * 显示预览界面
     * @param context 上下文
     * @param urlOrFilePath url或者文件路径
     */
    public static void show(Context context, String urlOrFilePath) {
        // Checks format support before launching; unsupported types only produce a toast and a log
        // entry.
        if (FilePreviewUtils.isFileSupport(urlOrFilePath)) {
            Intent intent = new Intent(context, SuperPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("savePath", urlOrFilePath);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "对不起，暂不支持该格式的预览", Toast.LENGTH_SHORT).show();
            Log.w(TAG, "对不起，暂不支持该格式的预览:"+FilePreviewUtils.getFileType(urlOrFilePath));
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fp_activity_file_display);
        initView();
        // Listens for DownloadManager completion broadcasts. The receiver takes only this
        // activity's download and checks whether the expected file now exists.
        initReceiver();
    }

    public void initView() {
        this.urlOrFilePath = (String) getIntent().getSerializableExtra("savePath");
        initPath();
        mSuperFileView = findViewById(R.id.mSuperFileView);

        // 异步
        mSuperFileView.setOnGetFilePathListener(new SuperPreviewView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperPreviewView previewView) {
                getFilePathAndShowFile(previewView);
            }
        });
        mSuperFileView.show();
    }


    private void initPath() {
        try {
            savePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            // Hashing the source gives a stable name, so repeated opens of one URL find the same
            // cached file.
            downloadFileName = Md5Tool.hashKey(urlOrFilePath) + "." + FilePreviewUtils.getFileType(urlOrFilePath);
            Log.w(TAG, "保存文件的路径是：" + savePath);

            Log.w(TAG, "保存文件名是：" + downloadFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Completion broadcasts that belong to other downloads are ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // Rebuilt from the same savePath and downloadFileName that the request targeted,
                // so DownloadManager does not need to be queried for the location.
                File file = new File(savePath, downloadFileName);
                Log.w(TAG, "预计下载下来的地址是：" + file.getAbsolutePath());
                // A missing file after completion is treated as a failed download.
                if (file.exists()) {
                    mSuperFileView.displayFile(file);
                } else {
                    Toast.makeText(SuperPreviewActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // register DownloadReceiver
        registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    private void getFilePathAndShowFile(SuperPreviewView previewView) {
        if (URLUtil.isNetworkUrl(urlOrFilePath)) {
            File file = new File(savePath, downloadFileName);
            if (file.exists()) {
                previewView.displayFile(file);
            } else {
                startDownload(urlOrFilePath);
            }
        } else {
            // 本地文件直接显示
            previewView.displayFile(new File(urlOrFilePath));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "SuperPreviewActivity-->onDestroy");
        if (mSuperFileView != null) {
            mSuperFileView.onStopDisplay();
        }
        // Pairs with the registration in initReceiver, which onCreate calls.
        unregisterReceiver(receiver);
    }


    /**
     * 通过系统 DownloadManager 下载文件，完成后由 receiver 显示
     */
    private void startDownload(String fileUrl) {
        try {
            DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
            // The MIME type comes from the file extension; getMimeTypeFromExtension returns null
            // for unknown extensions.
            request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilePreviewUtils.getFileType(fileUrl)));
            // Allows the download over both mobile data and Wi-Fi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                    DownloadManager.Request.NETWORK_WIFI);
            // Writes to getExternalFilesDir(DIRECTORY_DOWNLOADS)/downloadFileName, the same place
            // that initPath and the receiver look.
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, downloadFileName);
            // A hidden notification requires the DOWNLOAD_WITHOUT_NOTIFICATION permission in
            // DownloadManager.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            downloadId = dm.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "下载地址错误");
        }
    }
}
