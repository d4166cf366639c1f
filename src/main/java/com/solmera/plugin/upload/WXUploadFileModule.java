/*
 * Weex module exposed to JavaScript as fileUpload that posts a local file to a URL. uploadFile
 * parses the JSON params and keeps the JS callback under one request code. It then runs
 * UploadFileHelper on a new thread and posts the outcome to a Handler on the thread that called
 * it. The Handler passes the outcome back through callbackObject. There is only one callback slot,
 * so a later call replaces a callback that is still waiting. compressFile and deleteFileSafely
 * shrink an image with Luban and remove a file by renaming it first.
 */
package com.solmera.plugin.upload;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.google.gson.Gson;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.plugin.upload.net.UploadFileHelper;
import com.solmera.plugin.upload.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnRenameListener;

@WeexModule(name = "fileUpload")
public class WXUploadFileModule extends WXModule {
    private final static String TAG = "WXUploadFileModule";
    private MyHandler handler;
    /**
     * The single key under which the waiting upload callback is kept.
     */
    private final int REQUEST_UPLOAD_FILE = 102;

    private final int WHAT_UPLOAD_FILE_SUCCESS = 10;
    private final int WHAT_UPLOAD_FILE_FAIL = 11;

    /**
     * Callbacks keyed by request code. An entry is removed before it is invoked, so each callback
     * is answered at most once.
     */
    private SparseArray<JSCallback> jsCallbackMap;

    /**
     * 上传文件
     *
     * @param params
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void uploadFile(String params, JSCallback callback) {
        Log.e(TAG, "uploadFile");
        // Outside an Activity context the call returns without ever invoking the callback.
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }

        if (jsCallbackMap == null) {
            jsCallbackMap = new SparseArray<>();
        }
        // The callback is stored before validation so the error branch below can answer through
        // callback().
        jsCallbackMap.put(REQUEST_UPLOAD_FILE, callback);

        JSONObject json = JSON.parseObject(params);
        // Both file and URL are required; otherwise the callback gets the string {"res":0} and no
        // thread starts.
        if (!json.containsKey("file") || !json.containsKey("URL")) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("res", 0);
            callback(REQUEST_UPLOAD_FILE, jsonObject.toString());
            return;
        }

        // Created on the calling UI thread, so the Handler delivers results on that thread's
        // looper.
        if (handler == null) {
            handler = new MyHandler(this);
        }

        // reqJson defaults to null, while cookie and fileKey default to an empty string.
        final String reqJson = json.containsKey("reqJson") ? json.getString("reqJson") : null;
        final String uploadPaths = json.getString("file");
        final String url = json.getString("URL");
        final String cookie = json.containsKey("cookie") ? json.getString("cookie") : "";
        final String fileKey = json.containsKey("fileKey") ? json.getString("fileKey") : "";
        new Thread() {
            @Override
            public void run() {
                Message message = null;
                String[] result = null;
                // The message is taken before the upload so both the success and the failure
                // branch fill the same message.
                message = handler.obtainMessage();
                try {
                    result = UploadFileHelper.uploadFile(url, reqJson, uploadPaths, cookie, fileKey);
                    message.what = WHAT_UPLOAD_FILE_SUCCESS;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    message.what = WHAT_UPLOAD_FILE_FAIL;
                    // A missing file is replaced by a fixed pair: a non-"true" flag, then JSON
                    // text that says the file is null.
                    result = new String[]{"false", "{\"msg\":\"file is null\"}"};
                }

                JSONObject uploadBack = new JSONObject();
                // res is 1 only when the first element is exactly "true", for example {"true",
                // "{...}"} gives 1. The second element is parsed by Gson into maps or lists, so JS
                // receives structured data rather than text.
                uploadBack.put("res", "true".equals(result[0]) ? 1 : 0);
                uploadBack.put("returnJson", new Gson().fromJson(result[1], Object.class));

                Bundle bundle = new Bundle();
                // The fastjson object is a Map and travels in the Bundle as a Serializable.
                bundle.putSerializable("uploadReturn", uploadBack);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }.start();


    }

    /**
     * Forwards every message to the module it was built with, reached through a WeakReference.
     */
    private class MyHandler extends Handler {
        private WeakReference<WXUploadFileModule> weakReference;

        public MyHandler(WXUploadFileModule uploadFileModule) {
            weakReference = new WeakReference<>(uploadFileModule);
        }

        @Override
        public void handleMessage(Message msg) {
            weakReference.get().handleMessage(msg);
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            // Success and failure forward the same payload; only its res field tells them apart.
            case WHAT_UPLOAD_FILE_SUCCESS:
                callbackObject(REQUEST_UPLOAD_FILE, msg.getData().getSerializable("uploadReturn"));
                break;
            case WHAT_UPLOAD_FILE_FAIL:
                callbackObject(REQUEST_UPLOAD_FILE, msg.getData().getSerializable("uploadReturn"));
                break;
        }
    }


    private void callbackObject(int requestCode, Object msg) {
        Log.i("dev_upload", "res:" + msg);
        if (null != jsCallbackMap) {
            JSCallback callback = jsCallbackMap.get(requestCode);
            if (callback != null) {
                jsCallbackMap.remove(requestCode);
                callback.invoke(msg == null ? "back is null!" : msg);
            }
        }
    }


    /**
     * Reached only from uploadFile after jsCallbackMap was created and filled, which is why there
     * is no null check here.
     */
    private void callback(int requestCode, String msg) {
        JSCallback callback = jsCallbackMap.get(requestCode);
        if (callback != null) {
            jsCallbackMap.remove(requestCode);
            callback.invoke(msg == null ? "back is null!" : msg);
        }
    }

    /**
     * Compresses an existing image with Luban into its own directory, skipping files below the
     * ignoreBy threshold of 50. Each output is named by current millis plus the original suffix,
     * for example photo.jpg becomes <millis>.jpg. Returns the first output, or null when the file
     * is absent or any exception is caught.
     */
    private static File compressFile(Context context, String filePath) {
        List<File> files = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                files = Luban.with(context).ignoreBy(50)
                        .setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String filePath) {
                                return System.currentTimeMillis() + FileUtil.parseFileTypeSuffix(filePath);
                            }
                        })
                        .setTargetDir(file.getParent())
                        .load(new File(filePath))
                        .get();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files != null && files.size() > 0 ? files.get(0) : null;
    }

    /**
     * The file is first renamed to a millis-named sibling, then that path is deleted. If the
     * rename fails, the temporary path does not exist and the result is false. A null file also
     * returns false.
     */
    private boolean deleteFileSafely(File file) {
        if (file != null) {
            File tmp = new File(file.getParent() + File.separator + System.currentTimeMillis());
            file.renameTo(tmp);
            return tmp.delete();
        }
        return false;
    }

}
