/*
 * Keys and values shared between the result Intent that CameraActivity writes and WXCameraModule,
 * which reads it; MEDIA_DIR_NAME names the external-storage folder for saved media.
 */
package org.solmera.plugin.camera;

/**
 * 功能: 相机常量
 */
public class WXCameraConstant {

    public static final int CAMERA_PICTURE = 1;// 图片
    public static final int CAMERA_VIDEO = 2;// 视频

    public static final String INTENT_EXTRA_TYPE = "intent_extra_type";
    public static final String INTENT_EXTRA_IMAGE_PATH = "intent_extra_image_path";
    public static final String INTENT_EXTRA_VIDEO_PATH = "intent_extra_video_path";
    public static final String INTENT_EXTRA_VIDEO_TIME = "intent_extra_video_time";

    public static final String MEDIA_DIR_NAME = "vankemedia";
}
