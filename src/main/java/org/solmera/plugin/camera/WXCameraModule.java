/*
 * Exposes a Weex module named camera: takePicture opens the system camera, and takeCamera opens
 * CameraActivity for a photo or a short video. Each call stores its JS callback in jsCallbackMap
 * under its request code. On Android M and later it then checks runtime permissions and either
 * launches or asks, resuming in onRequestPermissionsResult. Results come back through
 * onActivityResult, which builds a JSON reply for callbackObject to deliver once. takePicturePath
 * and videoTime carry state from launch to those later callbacks.
 */
package org.solmera.plugin.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;

import org.solmera.plugin.camera.util.CameraUtil;
import org.solmera.plugin.camera.widget.NotifySetPositioningDialog;

/**
 * 功能: 图片拍摄
 */
@WeexModule(name = "camera")
public class WXCameraModule extends WXModule {

    /**
     * These codes also key jsCallbackMap, so a launch and its reply must use the same code.
     */
    private final int REQUEST_TAKE_PICTURE = 101;//系统相机拍摄
    private final int REQUEST_TAKE_CAMERA = 102;//自定义视频拍摄

    private final int REQUEST_GET_SYSTEM_CAMERA_PERMISSION = 1001;
    private final int REQUEST_GET_CUSTOM_CAMERA_PERMISSION = 1002;


    /**
     * Created lazily; holds one pending callback per request code, so a second call before the
     * first returns replaces the earlier callback, which is then never invoked.
     */
    private SparseArray<JSCallback> jsCallbackMap;
    /**
     * Set just before the system camera launches and read by takePictureBack to decide the reply.
     */
    private String takePicturePath;

    /**
     * 调取系统照相机
     *
     * @param callback js回调
     *
     */
    @JSMethod(uiThread = true)
    public void takePicture(JSCallback callback) {
        // With no Activity context nothing is launched and the callback is never invoked.
        if (mWXSDKInstance == null || mWXSDKInstance.getContext() == null ||
                !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        if (jsCallbackMap == null) {
            jsCallbackMap = new SparseArray<>();
        }
        jsCallbackMap.put(REQUEST_TAKE_PICTURE, callback);
        getSystemCameraPermissions();//开始系统相机
    }

    private void launchSystemCamera(){
        //创建文件夹,用于存放图片
        File dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + WXCameraConstant.MEDIA_DIR_NAME + File.separator);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        //取得当前路径
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // The name is the current time in milliseconds plus .jpg, so successive photos get
        // separate files.
        takePicturePath = file.getAbsolutePath();
        CameraUtil.takePicture((Activity) mWXSDKInstance.getContext(), takePicturePath,
                REQUEST_TAKE_PICTURE);
    }

    /**
     * Kept because, when permission must first be requested, CameraActivity is started later from
     * onRequestPermissionsResult and needs this value then.
     */
    private int videoTime = 0;

    /**
     * 调取自定义照相机
     *
     * @param callback js回调
     *
     */
    @JSMethod(uiThread = true)
    public void takeCamera(int videoTime, JSCallback callback) {
        if (mWXSDKInstance == null || mWXSDKInstance.getContext() == null ||
                !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        // Not validated here; CameraActivity resets values outside 5 to 30 seconds to 10.
        this.videoTime = videoTime;
        if (jsCallbackMap == null) {
            jsCallbackMap = new SparseArray<>();
        }
        jsCallbackMap.put(REQUEST_TAKE_CAMERA, callback);
        getCustomCameraPermissions();
    }

    private void getSystemCameraPermissions(){
        // Runtime checks apply from API 23; below that the camera opens directly. A missing grant
        // makes an asynchronous request that resumes in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasCameraPermission =  PermissionManager.getInstance().checkPermissions(
                    mWXSDKInstance.getContext(), PermissionManager.CAMERA_PERMISSIONS);
            if (hasCameraPermission) {
                launchSystemCamera();
            } else {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        PermissionManager.CAMERA_PERMISSIONS, REQUEST_GET_SYSTEM_CAMERA_PERMISSION);
            }
        }else {
            launchSystemCamera();
        }
    }


    private void getCustomCameraPermissions(){
        // Same flow as the system camera, but checks TAKE_CAMERA_PERMISSIONS and resumes under
        // REQUEST_GET_CUSTOM_CAMERA_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasCameraPermission =  PermissionManager.getInstance().checkPermissions(
                    mWXSDKInstance.getContext(), PermissionManager.TAKE_CAMERA_PERMISSIONS);
            if (hasCameraPermission) {
                //打开自定义相机
                CameraActivity.start((Activity) mWXSDKInstance.getContext(),videoTime,REQUEST_TAKE_CAMERA);
            } else {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        PermissionManager.TAKE_CAMERA_PERMISSIONS, REQUEST_GET_CUSTOM_CAMERA_PERMISSION);
            }
        }else {
            //打开自定义相机
            CameraActivity.start((Activity) mWXSDKInstance.getContext(),videoTime,REQUEST_TAKE_CAMERA);
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant state is read again through PermissionManager instead of from grantResults.
        if(requestCode == REQUEST_GET_SYSTEM_CAMERA_PERMISSION){
            boolean hasCameraPermission =  PermissionManager.getInstance().checkPermissions(
                    mWXSDKInstance.getContext(), PermissionManager.CAMERA_PERMISSIONS);
            if (hasCameraPermission) {
                launchSystemCamera();
            } else {
                // On refusal the user is pointed to settings and JS still gets an answer shaped
                // like a failed takePictureBack: res 0 and an empty photos array.
                openNotifySetPositioningPermissionsDialog((Activity) mWXSDKInstance.getContext(),
                        "请打开【相机】开关，并重试拍照操作");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("res", 0);
                jsonObject.put("photos", new JSONArray());
                callbackObject(REQUEST_TAKE_PICTURE, jsonObject);
            }
        }else if(requestCode == REQUEST_GET_CUSTOM_CAMERA_PERMISSION){
            boolean hasCameraPermission =  PermissionManager.getInstance().checkPermissions(
                    mWXSDKInstance.getContext(), PermissionManager.TAKE_CAMERA_PERMISSIONS);
            if (hasCameraPermission) {
                CameraActivity.start((Activity) mWXSDKInstance.getContext(),videoTime,REQUEST_TAKE_CAMERA);
            } else {
                openNotifySetPositioningPermissionsDialog((Activity) mWXSDKInstance.getContext(),
                        "请打开【相机】开关，并重试拍照操作");
                // Going through onActivityResult with RESULT_CANCELED and null data gives the same
                // res 0, empty-path reply as a cancelled capture.
                onActivityResult(REQUEST_TAKE_CAMERA, Activity.RESULT_CANCELED, null);
            }
        }
    }

    // 打开需要权限弹框
    private void openNotifySetPositioningPermissionsDialog(final Activity activity, String content){
        NotifySetPositioningDialog selectDialog = new NotifySetPositioningDialog(activity,
                R.style.camera_notify_positioning_dialog_style,
                new NotifySetPositioningDialog.OnClickSettingPermissionsListener() {
            @Override
            public void onClickSettingPermissions() {
                PermissionManager.toSettingPermission(activity);
            }
        });
        selectDialog.setNoticeContent(content);
        // A touch outside does not dismiss the dialog; its settings button calls
        // PermissionManager.toSettingPermission.
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Object object = null;
        switch (requestCode) {
            // resultCode is not consulted; only a non-empty file at takePicturePath decides the
            // reply.
            case REQUEST_TAKE_PICTURE:
                object = takePictureBack();
                break;
            case REQUEST_TAKE_CAMERA:
                // A cancel, the left button and a refused permission all take the else branch;
                // recordTime defaults to 0 when absent, as for photos.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String imagePath = data.getStringExtra(WXCameraConstant.INTENT_EXTRA_IMAGE_PATH);
                    String videoPath = data.getStringExtra(WXCameraConstant.INTENT_EXTRA_VIDEO_PATH);
                    long recordTime = data.getLongExtra(WXCameraConstant.INTENT_EXTRA_VIDEO_TIME,0);
                    object = takeCameraBack(imagePath,videoPath,recordTime);
                }else{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("res", 0);
                    jsonObject.put("imagePath", "");
                    jsonObject.put("videoPath", "");
                    object = jsonObject;
                }
                break;
            // Only codes 101 and 102 ever store callbacks, so a null object here reaches no
            // callback.
            default:
                break;
        }
        callbackObject(requestCode,object);
    }

    private Object takeCameraBack(String imagePath,String videoPath,long recordTime){
        File filePic = new File(imagePath);
        File fileVideo = new File(videoPath);
        JSONObject jsonObject = new JSONObject();
        // The video is checked first because a recording also leaves a first-frame image: a video
        // gives 2, a photo 1, neither 0. The paths are returned whatever res is.
        if (fileVideo.exists() && fileVideo.length() > 0) {
            jsonObject.put("res", 2);
        } else if (filePic.exists() && filePic.length() > 0) {
            jsonObject.put("res", 1);
        } else {
            jsonObject.put("res", 0);
        }
        jsonObject.put("imagePath", imagePath);
        jsonObject.put("videoPath", videoPath);
        jsonObject.put("recordTime", recordTime);
        return jsonObject;
    }

    private Object takePictureBack() {
        File file = new File(takePicturePath);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // A missing or zero-length file gives res 0 and an empty photos array.
        if (file.exists() && file.length() > 0) {
            jsonObject.put("res", 1);
            jsonArray.add(takePicturePath);
        }else{
            jsonObject.put("res", 0);
        }
        jsonObject.put("photos", jsonArray);
        return jsonObject;
    }

    private void callbackObject(int requestCode, Object msg) {
        if (jsCallbackMap != null) {
            JSCallback callback = jsCallbackMap.get(requestCode);
            if (callback != null) {
                // Removed before invoking, so each stored callback answers at most once; a null
                // reply becomes a fixed message string.
                jsCallbackMap.remove(requestCode);
                callback.invoke(msg == null ? "back is null!" : msg);
            }
        }
    }
}
