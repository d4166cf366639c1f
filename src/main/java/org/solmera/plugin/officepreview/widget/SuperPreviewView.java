/*
 * Hosts a single TbsReaderView, created on the first displayFile call and reused afterwards, which
 * opens a local file by the type FilePreviewUtils reads from its name. The caller sets an
 * OnGetFilePathListener and calls show. The listener locates or fetches the file and calls
 * displayFile back on this view, so the file may arrive later, whenever the listener is ready.
 * onStopDisplay stops the reader when the host is done. Files that are missing, refused by
 * preOpen, or that make the reader throw are logged and not opened.
 */
package org.solmera.plugin.officepreview.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

import org.solmera.plugin.officepreview.utils.FilePreviewUtils;

/**
 * 用腾讯 TBS 的 TbsReaderView 显示文档
 */
public class SuperPreviewView extends FrameLayout implements TbsReaderView.ReaderCallback {
    private static String TAG = "SuperPreviewView";

    /**
     * Null until the first file is displayed; kept so later files open in the same reader.
     */
    private TbsReaderView mTbsReaderView;
    private OnGetFilePathListener mOnGetFilePathListener;

    public SuperPreviewView(Context context) {
        this(context, null);
    }

    public SuperPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        this.mOnGetFilePathListener = listener;
    }

    /**
     * 向 listener 要文件，listener 准备好后调用 displayFile
     */
    public void show() {
        if (mOnGetFilePathListener != null) {
            // Without a listener, show does nothing.
            mOnGetFilePathListener.onGetFilePath(this);
        }
    }

    /**
     * 按文件类型在 TbsReaderView 中打开文件
     */
    public void displayFile(File file) {
        // Covers both a null file and a path that no longer exists; for null, the log prints
        // "null".
        if (file == null || !file.exists()) {
            Log.e(TAG, "文件不存在：" + file);
            return;
        }
        try {
            if (mTbsReaderView == null) {
                // This view is the reader's callback, whose actions onCallBackAction ignores.
                mTbsReaderView = new TbsReaderView(getContext(), this);
                // The reader fills the whole frame.
                addView(mTbsReaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            Bundle bundle = new Bundle();
            bundle.putString(TbsReaderView.KEY_FILE_PATH, file.getAbsolutePath());
            // The reader's temporary files go into the app's cache directory.
            bundle.putString(TbsReaderView.KEY_TEMP_PATH, getContext().getCacheDir().getAbsolutePath());
            // 阅读器内核不在本机时 preOpen 返回 false
            boolean result = mTbsReaderView.preOpen(FilePreviewUtils.getFileType(file.getName()), false);
            Log.d(TAG, "preOpen：" + result);
            // When preOpen fails, only its result is logged and the file is not opened.
            if (result) {
                mTbsReaderView.openFile(bundle);
            }
        } catch (RuntimeException e) {
            // Any runtime failure of the reader is logged and swallowed, so a file the reader
            // cannot handle does not crash the host.
            Log.e(TAG, "TBS 无法打开文件：" + file, e);
        }
    }

    /**
     * 关闭阅读器
     */
    public void onStopDisplay() {
        if (mTbsReaderView != null) {
            // There is nothing to stop if no file was ever displayed.
            mTbsReaderView.onStop();
        }
    }

    /**
     * Reader actions are ignored.
     */
    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
    }

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperPreviewView previewView);
    }
}
