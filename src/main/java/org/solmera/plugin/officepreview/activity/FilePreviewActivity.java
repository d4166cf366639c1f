/*
 * Shows a local file or a remote document inside a SuperPreviewView, downloading remote files
 * first with an AsyncTask. The source arrives as the savePath intent extra, and initPath derives
 * the download folder and a file name from a hash of the source plus its extension. When the view
 * asks for its file, local paths are shown at once and remote ones are taken from the download
 * cache if present. Otherwise the file is downloaded, with progress shown in a lazily inflated
 * overlay, and then displayed.
 */
package org.solmera.plugin.officepreview.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.solmera.plugin.officepreview.R;
import org.solmera.plugin.officepreview.net.DownloadAsyncTask;
import org.solmera.plugin.officepreview.utils.FilePreviewUtils;
import org.solmera.plugin.officepreview.utils.Md5Tool;
import org.solmera.plugin.officepreview.widget.SuperPreviewView;

public class FilePreviewActivity extends AppCompatActivity {
    private static String TAG = "FilePreviewActivity";

    /**
     * URL or local path from the intent extra; the download name is derived from it.
     */
    private String urlOrFilePath; // 文件路径

    private SuperPreviewView mSuperFileView;
    private MyDownloadAsyncTask myDownloadAsyncTask;
    /**
     * App-specific external Downloads folder where remote files are cached.
     */
    private String savePath;// 下载到本地的路径
    /**
     * For example, a source ending in report.docx gives hashKey of the full source plus ".docx",
     * so the same URL maps to the same cached file on every open.
     */
    private String downloadFileName;// 下载文件的名字

    /**
     * 用来显示下载百分比的 View
     */
    private View progressRootView;
    private TextView tvProgress;



    /**
     * 显示预览界面
     * @param context 上下文
     * @param urlOrFilePath url或者文件路径
     */
    public static void show(Context context, String urlOrFilePath) {
        // Unsupported formats stop here with a toast and a log of the detected type;
        // FilePreviewModule starts this activity directly and skips the check.
        if (FilePreviewUtils.isFileSupport(urlOrFilePath)) {
            Intent intent = new Intent(context, FilePreviewActivity.class);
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
    }

    public void initView() {
        // initPath depends on this value, so it must be read first.
        this.urlOrFilePath = (String) getIntent().getSerializableExtra("savePath");
        initPath();
        mSuperFileView = findViewById(R.id.mSuperFileView);
        // An AsyncTask can execute only once, so this single instance allows one download per
        // activity.
        myDownloadAsyncTask = new MyDownloadAsyncTask();

        // 异步
        mSuperFileView.setOnGetFilePathListener(new SuperPreviewView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperPreviewView previewView) {
                getFilePathAndShowFile(previewView);
            }
        });
        mSuperFileView.show();
    }


    /**
     * 按需加载下载进度显示界面
     */
    private void inflateViewStub() {
        // A ViewStub can be inflated only once and leaves the layout afterwards, so the inflated
        // root is cached and reused.
        if (progressRootView == null) {
            ViewStub viewStub = findViewById(R.id.vs_progress);
            progressRootView = viewStub.inflate();
            tvProgress = progressRootView.findViewById(R.id.tv_progress);
        }
    }


    private void initPath() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable; the resulting
            // exception is only logged and leaves savePath and downloadFileName null.
            savePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            downloadFileName = Md5Tool.hashKey(urlOrFilePath) + "." + FilePreviewUtils.getFileType(urlOrFilePath);
            Log.w(TAG, "保存文件的路径是：" + savePath);

            Log.w(TAG, "保存文件名是：" + downloadFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getFilePathAndShowFile(SuperPreviewView previewView) {
        // isNetworkUrl accepts http and https URLs; anything else is treated as a local path.
        if (URLUtil.isNetworkUrl(urlOrFilePath)) {
            File file = new File(savePath, downloadFileName);
            // A file already stored under the cached name is shown without downloading it again.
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
        if (myDownloadAsyncTask != null) {
            // cancel(false) does not interrupt a running download, but a cancelled AsyncTask skips
            // onPostExecute, so the destroyed views are not touched.
            myDownloadAsyncTask.cancel(false);
        }
    }


    private void startDownload(String fileUrl) {
        inflateViewStub();
        myDownloadAsyncTask.execute(fileUrl);
    }


    class MyDownloadAsyncTask extends DownloadAsyncTask {
        @Override
        protected File doInBackground(String... strings) {
            File file = null;
            try {
                // Exceptions are logged and yield null, which onPostExecute reports as a failed
                // download.
                file = downloadFile(strings[0], savePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return file;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the first progress value is shown, as a percentage.
            tvProgress.setText(values[0].byteValue() + "%");
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // The overlay is hidden on success and on failure alike; after the failure toast, the
            // null file is still passed to displayFile.
            progressRootView.setVisibility(View.GONE);
            if (file == null) {
                Toast.makeText(FilePreviewActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
            }
            mSuperFileView.displayFile(file);
        }
    }
}
