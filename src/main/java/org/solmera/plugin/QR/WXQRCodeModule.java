/*
 * Weex module exposed as wxQRCode with two JS methods. createQRCode renders content to a PNG in
 * the cache directory on a worker thread, and a Handler answers with res and path. scanQRCode
 * checks the camera permission and then starts QRCodeScanActivity for a result. onActivityResult
 * answers with res and the scanned text. Callbacks wait in jsCallbackMap under CREATE_QR_CODE or
 * SCAN_QR_CODE and are removed when invoked. Each is answered once, and a newer call of the same
 * kind replaces one that is waiting.
 */
package org.solmera.plugin.QR;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.solmera.plugin.QR.activity.QRCodeScanActivity;
import org.solmera.plugin.QR.widget.NotifySetPermissionsDialog;

@WeexModule(name = "wxQRCode")
public class WXQRCodeModule extends WXModule {

    private MyHandler handler;

    private final int CREATE_QR_CODE = 101;
    private final int SCAN_QR_CODE = 102;

    /**
     * scanQRCode starts the scan screen with this code, which needs the instance context to be an
     * Activity. onActivityResult matches the same code.
     */
    private final int REQUEST_CODE_SCAN_QR = 999;

    private SparseArray<JSCallback> jsCallbackMap;

    /**
     * The only permission checked before scanning.
     */
    private final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * 创建二维码并 保存成本地文件
     *
     * @param params
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void createQRCode(String params, final JSCallback callback) {
        // A missing width or height keeps 300.
        int width = 300, height = 300;
        String content = null;
        // Any parse error is swallowed, including null or malformed params or a non-numeric size.
        // content then stays null and falls into the empty-content answer.
        try {
            JSONObject paramsJson = JSON.parseObject(params);
            if (paramsJson.containsKey("width")) width = paramsJson.getIntValue("width");
            if (paramsJson.containsKey("height")) height = paramsJson.getIntValue("height");
            content = paramsJson.getString("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Answered directly rather than through the map, with res 0 and a text message in path.
        // The callback gets a JSONObject, not a string.
        if (null == content) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("res", 0);
            jsonObject.put("path", "内容为空");
            callback.invoke(jsonObject);
            return;
        }

        // Capacity 2 fits the two request keys.
        if (null == jsCallbackMap) jsCallbackMap = new SparseArray<>(2);
        jsCallbackMap.put(CREATE_QR_CODE, callback);
        // Built on the UI thread, so create()'s result is handled back on that thread.
        if (null == handler) handler = new MyHandler(this);
        create(width, height, content);
    }

    /**
     * 打开扫码界面
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void scanQRCode(final JSCallback callback) {
        if (null == jsCallbackMap) jsCallbackMap = new SparseArray<>(2);
        jsCallbackMap.put(SCAN_QR_CODE, callback);
        // Without the camera permission the dialog is shown and the callback answers res 0.
        if (!checkPermissions(mWXSDKInstance.getContext(), CAMERA_PERMISSIONS)) {
            openNotifySetPermissionsDialog(mWXSDKInstance.getContext(), "请打开【相机】开关，并重试拍照操作");
            scanBack(false, "");
            return;
        }
        //打开对应页面
        Intent intent = new Intent(mWXSDKInstance.getContext(),
                QRCodeScanActivity.class);
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_SCAN_QR);
    }

    private void create(final int width, final int height, final String content) {
        new Thread() {
            @Override
            public void run() {
                // Reuse a previously generated image for the same content and size
                String picPath = mWXSDKInstance.getContext().getCacheDir().getAbsolutePath() + File.separator + md5(content) + "_" + width + "x" + height + ".png";
                boolean res;
                // Example: content "abc" at 300x300 maps to cacheDir/<md5 hex>_300x300.png. If
                // that file already exists it counts as success and is not rebuilt.
                if (new File(picPath).exists()) {
                    res = true;
                } else {
                    // QRCodeUtil reports success as a boolean; on failure the callback receives an
                    // empty path.
                    res = QRCodeUtil.createQRCodeSaveFile(content, width, height, picPath);
                }

                Message message = handler.obtainMessage();
                // arg1 carries success as 1 or 0, and obj carries the path the handler returns.
                message.arg1 = res ? 1 : 0;
                message.obj = picPath;
                message.what = CREATE_QR_CODE;
                handler.sendMessage(message);
            }
        }.start();
    }


    private class MyHandler extends Handler {
        private WeakReference<WXQRCodeModule> weakReference;

        public MyHandler(WXQRCodeModule module) {
            weakReference = new WeakReference<>(module);
        }

        @Override
        public void handleMessage(Message msg) {
            weakReference.get().handleMessage(msg);
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case CREATE_QR_CODE:
                JSONObject jsonObject = new JSONObject();
                // The path is exposed only when generation succeeded.
                if (msg.arg1 == 1) {
                    jsonObject.put("res", 1);
                    jsonObject.put("path", msg.obj);

                } else {
                    jsonObject.put("res", 0);
                    jsonObject.put("path", "");
                }
                callbackObject(CREATE_QR_CODE, jsonObject);
                break;
        }
    }

    /**
     * RESULT_OK answers what was read; a cancelled scan answers res 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SCAN_QR:

                // Null data or null extras count as failure. A missing scan_result gives res 0
                // with a null result. Any other result code, such as a cancel, gives res 0 with an
                // empty result.
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        scanBack(false, "");
                        return;
                    }
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        scanBack(false, "");
                        return;
                    }
                    String result = bundle.getString("scan_result");
                    scanBack(result != null, result);
                } else {
                    scanBack(false, "");
                }
                break;
        }
    }

    /**
     * Builds {res, result} and answers the waiting scan callback, if any.
     */
    private void scanBack(boolean isSuccess, String content) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("res", isSuccess ? 1 : 0);
        jsonObject.put("result", content);
        callbackObject(SCAN_QR_CODE, jsonObject);
    }

    private void callbackObject(int requestCode, Object msg) {
        if (null != jsCallbackMap) {
            JSCallback callback = jsCallbackMap.get(requestCode);
            if (callback != null) {
                jsCallbackMap.remove(requestCode);
                callback.invoke(msg == null ? "back is null!" : msg);
            }
        }
    }

    /**
     * Empty input returns "", so empty content yields a file named _WxH.png. Each digest byte
     * becomes two lowercase hex digits, for example 0x0a becomes "0a". The text is encoded with
     * the platform default charset. If MD5 is unavailable, the input itself is returned.
     */
    private String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        MessageDigest md5;
        try {
            // Create MD5 Hash
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    result.append("0");
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Below KITKAT this always returns true. From KITKAT on it returns false at the first
     * permission not granted.
     */
    private boolean checkPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (String per : permissions) {
                if (ContextCompat.checkSelfPermission(context.getApplicationContext(), per) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }


    /**
     * The dialog cannot be dismissed by an outside tap. Its settings button opens this app's
     * system details page.
     */
    private void openNotifySetPermissionsDialog(Context context, String content) {
        NotifySetPermissionsDialog selectDialog = new NotifySetPermissionsDialog(context,
                R.style.QR_set_permissions_dialog_style,
                new NotifySetPermissionsDialog.OnClickSettingPermissionsListener() {
                    @Override
                    public void onClickSettingPermissions() {
                        openSetting();
                    }
                });
        selectDialog.setNoticeContent(content);
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();
    }

    private void openSetting() {
        // Only opens settings when the instance context is an Activity; the page shown is the
        // details screen for this package.
        if (mWXSDKInstance.getContext() != null && mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mWXSDKInstance.getContext().getPackageName(), null);
            intent.setData(uri);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }
}
