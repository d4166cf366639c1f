/*
 * Runs a full-screen, portrait capture screen around JCameraView and returns the shot to whichever
 * activity started it for a result. start puts the requested video length in the launch Intent,
 * and onCreate reads it, checks its range, configures the view and registers listeners. A photo or
 * recording is saved and returned as RESULT_OK extras keyed by WXCameraConstant, and then the
 * activity finishes. onResume and onPause forward the lifecycle to the view that onCreate set up.
 */
package org.solmera.plugin.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

import org.solmera.plugin.camera.cameralibrary.JCameraView;
import org.solmera.plugin.camera.cameralibrary.listener.ClickListener;
import org.solmera.plugin.camera.cameralibrary.listener.JCameraListener;
import org.solmera.plugin.camera.cameralibrary.util.FileUtil;

/**
 * 功能: 拍摄Activity
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Extra key written by start and read back in onCreate; both must use this same name.
     */
    private static final String KEY_INTENT_VIDEO_TIME = "key_intent_video_time";

    /**
     * Starts the screen for a result, so the outcome reaches the caller's onActivityResult under
     * requestCode; videoTime is in seconds and its range is checked in onCreate.
     */
    public static void start(Activity activity,int videoTime,int requestCode){
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(KEY_INTENT_VIDEO_TIME,videoTime);
        activity.startActivityForResult(intent,requestCode);
    }

    private JCameraView jCameraView;

    private int mVideoTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.camera_custom_take);

        if(getIntent() != null){
            // A missing extra gives 10; a null Intent leaves 0, which the check below also turns
            // into 10.
            mVideoTime = getIntent().getIntExtra(KEY_INTENT_VIDEO_TIME,10);
        }
        // 视频默认时间10 秒，最多录制30秒 最少5秒
        if(mVideoTime < 5 || mVideoTime > 30){
            // Out-of-range values are reset to the default, not clamped to the nearest bound: 3
            // becomes 10, and so does 45.
            mVideoTime = 10;
        }

        jCameraView = findViewById(R.id.jcameraview);
        // 拍照和录像都可用
        jCameraView.setFeatures(259);
        jCameraView.setTip("轻触拍照，长按摄像");
        jCameraView.setMediaQuality(1600000);
        // Converts seconds to milliseconds plus one second: the default 10 gives 11000, the
        // maximum 30 gives 31000.
        jCameraView.setMaxDuration((mVideoTime + 1) * 1000);
        jCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() +
                File.separator + WXCameraConstant.MEDIA_DIR_NAME);
        jCameraView.setJCameraListener(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                String imagePath = FileUtil.saveBitmap(WXCameraConstant.MEDIA_DIR_NAME,bitmap);
                // The photo result still carries an empty video path, so the receiver finds both
                // path extras.
                Intent intent = new Intent();
                intent.putExtra(WXCameraConstant.INTENT_EXTRA_TYPE, WXCameraConstant.CAMERA_PICTURE);
                intent.putExtra(WXCameraConstant.INTENT_EXTRA_IMAGE_PATH,imagePath);
                intent.putExtra(WXCameraConstant.INTENT_EXTRA_VIDEO_PATH,"");
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

            @Override
            public void recordSuccess(String url, long recordTime, Bitmap firstFrame) {
                //获取视频路径
                String imagePath = FileUtil.saveBitmap(WXCameraConstant.MEDIA_DIR_NAME,firstFrame);
                // A recording also saves its first frame as an image, so the reply has a thumbnail
                // path, the video url and recordTime as a long extra.
                Intent intent = new Intent();
                intent.putExtra(WXCameraConstant.INTENT_EXTRA_TYPE, WXCameraConstant.CAMERA_VIDEO);
                intent.putExtra(WXCameraConstant.INTENT_EXTRA_IMAGE_PATH,imagePath);
                intent.putExtra(WXCameraConstant.INTENT_EXTRA_VIDEO_PATH,url);
                intent.putExtra(WXCameraConstant.INTENT_EXTRA_VIDEO_TIME,recordTime);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

        //左边按钮点击事件
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Finishing without setResult leaves RESULT_CANCELED, which WXCameraModule turns
                // into a res 0 reply.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // IMMERSIVE_STICKY and the navigation-hiding flags exist only from API 19, so older
        // devices get just the fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

}
