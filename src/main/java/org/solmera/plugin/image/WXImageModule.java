/*
 * Weex module "image", which lets JavaScript pick images or videos through Matisse and preview
 * photos. A pick stores the JS callback under REQUEST_IMAGE_PICKER and remembers the type and
 * count. It then launches the picker at once or first requests storage permissions.
 * onRequestPermissionsResult relaunches with the remembered values, or shows a dialog that leads
 * to settings. onActivityResult turns the picker result into a JSON object with res and photos.
 * callbackObject then invokes and removes the stored callback, so it answers only once.
 */
package org.solmera.plugin.image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;

import org.solmera.plugin.image.media.Matisse;
import org.solmera.plugin.image.media.MimeType;
import org.solmera.plugin.image.media.PhotoPreview;
import org.solmera.plugin.image.media.SelectionCreator;
import org.solmera.plugin.image.media.engine.impl.GlideEngine;
import org.solmera.plugin.image.widget.NotifySetPositioningDialog;

@WeexModule(name = "image")
public class WXImageModule extends WXModule {
    /**
     * Keyed by request code, but only REQUEST_IMAGE_PICKER is ever stored, so a new pick replaces
     * any callback still waiting for an answer.
     */
    private SparseArray<JSCallback> jsCallbackMap;
    private static final int REQUEST_IMAGE_PICKER = 8888;
    private static final int REQUEST_GET_PERMISSION = 8887;//权限申请自定义码
    private int mType = 1;//1：图片，2：视频，3：图片和视频
    private int mPhotoCount = 9;//最大张数

    /**
     * 选择照片
     */
    @JSMethod(uiThread = true)
    public void openImagePicker(int photoCount, JSCallback callback) {
        open(1, photoCount, callback);
    }

    private void open(int type, int photoCount, JSCallback callback) {
        // Without an Activity context, the call returns silently and the callback is never stored
        // or invoked.
        if (mWXSDKInstance == null || mWXSDKInstance.getContext() == null || !(mWXSDKInstance.getContext() instanceof Activity))
            return;
        if (jsCallbackMap == null) jsCallbackMap = new SparseArray<>();
        jsCallbackMap.put(REQUEST_IMAGE_PICKER, callback);
        // These are saved because the permission request is asynchronous;
        // onRequestPermissionsResult relaunches the picker with them.
        mType = type;
        mPhotoCount = photoCount;
        // Below API 23, permissions are granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionManager.getInstance().checkPermissions(mWXSDKInstance.getContext(), PermissionManager.STORAGE_PERMISSIONS)) {
                launchAction(type, photoCount);
            } else {
                // The answer arrives in onRequestPermissionsResult with REQUEST_GET_PERMISSION.
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), PermissionManager.STORAGE_PERMISSIONS, REQUEST_GET_PERMISSION);
            }
        } else {
            launchAction(type, photoCount);
        }
    }

    @JSMethod(uiThread = true)
    public void openImageVideoPicker(int type, int photoCount, JSCallback callback) {
        // type follows the mType comment: 1 for images, 2 for videos, 3 for both.
        open(type, photoCount, callback);
    }

    private void launchAction(int type, int photoCount) {
        Matisse matisse = Matisse.from((Activity) mWXSDKInstance.getContext());
        SelectionCreator selectionCreator;
        // Any unknown type falls to the final branch. For example, type 3 offers all MIME types
        // mixed together, while type 5 behaves like type 1.
        if (type == 1) {
            selectionCreator = matisse.choose(MimeType.ofImage(), false);
            selectionCreator.showSingleMediaType(true);
        } else if (type == 2) {
            selectionCreator = matisse.choose(MimeType.ofVideo(), false);
            selectionCreator.showSingleMediaType(true);
        } else if (type == 3) {
            selectionCreator = matisse.choose(MimeType.ofAll(), false);
            selectionCreator.showSingleMediaType(false);
        } else {
            selectionCreator = matisse.choose(MimeType.ofImage(), false);
            selectionCreator.showSingleMediaType(true);
        }
        selectionCreator.theme(R.style.Matisse_Dracula);
        selectionCreator.countable(false);
        selectionCreator.maxSelectable(photoCount);
        selectionCreator.originalEnable(false);
        selectionCreator.imageEngine(new GlideEngine());
        // The request code REQUEST_IMAGE_PICKER is what onActivityResult matches to build the
        // reply.
        selectionCreator.forResult(type, REQUEST_IMAGE_PICKER);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_GET_PERMISSION) {
            // All storage permissions are rechecked instead of reading grantResults, so a partial
            // grant is treated as a denial.
            if (PermissionManager.getInstance().checkPermissions(mWXSDKInstance.getContext(), PermissionManager.STORAGE_PERMISSIONS)) {
                launchAction(mType, mPhotoCount);
            } else {
                // On denial, the stored JS callback is not invoked; the dialog's settings button
                // calls PermissionManager.toSettingPermission.
                openNotifySetPositioningPermissionsDialog((Activity) mWXSDKInstance.getContext(), "请打开【存储权限】开关，并重试选择文件操作");
            }
        }
    }

    /**
     * 预览图片
     */
    @JSMethod(uiThread = true)
    public void preview(Object params) {
        // Starts the preview at the first photo.
        preview(params, 0);
    }

    /**
     * 预览图片
     */
    @JSMethod(uiThread = true)
    public void preview(Object params, int showIndex) {
        // Params that are not a JSONArray, or a context that is not an Activity, make the call a
        // no-op.
        if (params != null && params instanceof JSONArray && mWXSDKInstance.getContext() != null && mWXSDKInstance.getContext() instanceof Activity) {
            JSONArray array = (JSONArray) params;
            ArrayList<String> list = new ArrayList<>(array.size());
            for (int i = 0; i < array.size(); i++)
                list.add(array.getString(i));
            // Clamps the index: with 3 photos, 7 becomes 2 and -1 becomes 0. With an empty list,
            // the result is 0.
            showIndex = Math.max(0, Math.min(list.size() - 1, showIndex));
            PhotoPreview.PhotoPreviewBuilder builder = PhotoPreview.builder()
                    .setPhotos(list)
                    .setShowDeleteButton(false)
                    .setCurrentItem(showIndex);
            builder.start((Activity) mWXSDKInstance.getContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Object result = null;
        switch (requestCode) {
            case REQUEST_IMAGE_PICKER:
                result = selectImageBack(resultCode, data);
                break;
        }
        // Any other request code leaves result null and finds no stored callback, so nothing is
        // sent.
        callbackObject(requestCode, result);
    }

    //获取选择照片返回数据
    private Object selectImageBack(int resultCode, Intent data) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        int res = 0;
        // A cancel still answers, with res 0 and an empty photos array.
        if (resultCode == Activity.RESULT_OK) {
            // res is 1 even when data is null; in that case photos stays empty.
            res = 1;
            if (data != null) {
                //获取照片路径
                jsonArray.addAll(Matisse.obtainPathResult(data));
            }
        }
        jsonObject.put("res", res);
        jsonObject.put("photos", jsonArray);
        return jsonObject;
    }

    //回调JS
    private void callbackObject(int requestCode, Object msg) {
        if (jsCallbackMap != null) {
            JSCallback callback = jsCallbackMap.get(requestCode);
            if (callback != null) {
                // The callback is removed before invoking, so each stored callback answers once.
                jsCallbackMap.remove(requestCode);
                callback.invoke(msg == null ? "back is null!" : msg);
            }
        }
    }

    /**
     * 提示权限对话框
     */
    private void openNotifySetPositioningPermissionsDialog(Activity activity, String content) {
        NotifySetPositioningDialog selectDialog = new NotifySetPositioningDialog(activity,
                R.style.image_notify_positioning_dialog_style, new NotifySetPositioningDialog.OnClickSettingPermissionsListener() {
            @Override
            public void onClickSettingPermissions() {
                PermissionManager.toSettingPermission(activity);
            }
        });
        selectDialog.setNoticeContent(content);
        // Touches outside the dialog do not dismiss it; the buttons do.
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();
    }
}
