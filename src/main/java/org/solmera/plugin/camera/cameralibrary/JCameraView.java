/*
 * Stacks the camera screen as children of one frame: a VideoView for the preview and for playback
 * of a recorded video, an ImageView for a taken picture, a focus mark, and the capture control at
 * the bottom. The capture control's callbacks become CameraMachine calls. The machine answers
 * through the CameraView methods to show a result, reset the screen or hand the result on. The
 * owner must call onResume and onPause around the screen's visibility: onResume installs the error
 * listener, registers sensors and starts the machine, and onPause undoes this. The last picture,
 * or the video path, duration and first frame, stays in fields between being shown and being
 * confirmed.
 */
package org.solmera.plugin.camera.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

import org.solmera.plugin.camera.R;
import org.solmera.plugin.camera.cameralibrary.listener.CaptureListener;
import org.solmera.plugin.camera.cameralibrary.listener.ClickListener;
import org.solmera.plugin.camera.cameralibrary.listener.ErrorListener;
import org.solmera.plugin.camera.cameralibrary.listener.JCameraListener;
import org.solmera.plugin.camera.cameralibrary.listener.ReturnListener;
import org.solmera.plugin.camera.cameralibrary.listener.TypeListener;
import org.solmera.plugin.camera.cameralibrary.state.CameraMachine;
import org.solmera.plugin.camera.cameralibrary.view.CameraView;

/**
 * 功能: 自定义相机. The preview (and the playback of a recorded video) in a VideoView, the taken
 * picture over it, and the capture control at the bottom; the camera is driven through the state
 * machine.
 */
public class JCameraView extends FrameLayout implements CameraView, SurfaceHolder.Callback {

    /**
     * Type codes for resetState and confirmState. TYPE_SHORT and TYPE_DEFAULT match neither branch
     * there, so they only return the control to capture mode.
     */
    public static final int TYPE_PICTURE = 0x001;
    public static final int TYPE_VIDEO = 0x002;
    public static final int TYPE_SHORT = 0x003;
    public static final int TYPE_DEFAULT = 0x004;

    private final CameraMachine machine;
    private final VideoView mVideoView;
    private final ImageView mPhoto;
    private final View mFocusView;
    private final CaptureLayout mCaptureLayout;
    /**
     * Screen height over width, for example 2400 / 1080 ≈ 2.22, passed along whenever the preview
     * or a recording is started.
     */
    private final float screenProp;

    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;

    /**
     * Set by showPicture and playVideo, and read later by confirmState or resetState.
     */
    private Bitmap captureBitmap;
    private Bitmap firstFrame;
    private String videoUrl;
    private long recordTime;
    /**
     * The last tip given through setTip. takePictures and recordStart restore it to replace the
     * short-recording message.
     */
    private String tip;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenProp = (float) dm.heightPixels / dm.widthPixels;
        machine = new CameraMachine(this);

        // Adding order is drawing order: video at the back, then the photo, the focus mark and the
        // control on top.
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPhoto = new ImageView(context);
        mPhoto.setVisibility(INVISIBLE);
        addView(mPhoto, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int focusSize = (int) (dm.density * 60);
        mFocusView = new View(context);
        mFocusView.setBackgroundResource(R.drawable.camera_focus);
        mFocusView.setVisibility(INVISIBLE);
        addView(mFocusView, new LayoutParams(focusSize, focusSize));
        mCaptureLayout = new CaptureLayout(context);
        addView(mCaptureLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        // Creating the preview surface is what starts the preview; see surfaceCreated.
        mVideoView.getHolder().addCallback(this);
        mCaptureLayout.setCaptureListener(new CaptureListener() {
            @Override
            public void takePictures() {
                mCaptureLayout.setTip(tip);
                machine.capture();
            }

            @Override
            public void recordShort(long time) {
                mCaptureLayout.setTip("录制时间过短");
                // The true flag marks the recording as short when it is handed to
                // CameraInterface.stopRecord.
                machine.stopRecord(true, time);
            }

            @Override
            public void recordStart() {
                mCaptureLayout.setTip(tip);
                machine.record(mVideoView.getHolder().getSurface(), screenProp);
            }

            @Override
            public void recordZoom(float zoom) {
                machine.zoom(zoom, TYPE_VIDEO);
            }

            @Override
            public void recordError() {
                // An abandoned recording is stopped as a short one with time 0.
                machine.stopRecord(true, 0);
            }

            @Override
            public void recordEnd(long time) {
                machine.stopRecord(false, time);
            }
        });
        mCaptureLayout.setTypeListener(new TypeListener() {
            @Override
            public void cancel() {
                // The holder and ratio let the review state restart the preview after a cancel.
                machine.cancel(mVideoView.getHolder(), screenProp);
            }

            @Override
            public void confirm() {
                machine.confirm();
            }
        });
        mCaptureLayout.setReturnListener(new ReturnListener() {
            @Override
            public void onReturn() {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
    }

    /**
     * The camera engine reports to this view only while it is resumed.
     */
    public void onResume() {
        // A fresh error listener on each resume shows camera-open and audio-permission failures in
        // the tip line.
        CameraInterface.getInstance().setErrorListener(new ErrorListener() {
            @Override
            public void onError() {
                setTip("相机打开失败");
            }

            @Override
            public void AudioPermissionError() {
                setTip("录音权限未获取");
            }
        });
        // TYPE_DEFAULT touches neither photo nor video; it only puts the control back in capture
        // mode before the camera starts.
        resetState(TYPE_DEFAULT);
        CameraInterface.getInstance().registerSensorManager(getContext());
        machine.start(mVideoView.getHolder(), screenProp);
    }

    public void onPause() {
        // The machine stops first; in a review state this also resets the view and returns to the
        // preview state.
        machine.stop();
        CameraInterface.getInstance().unregisterSensorManager(getContext());
        CameraInterface.getInstance().setErrorListener(null);
    }

    /**
     * The only caller asks for both taking pictures and recording, which the capture control
     * always offers; nothing is kept.
     */
    public void setFeatures(int state) {
    }

    /**
     * The video bit rate.
     */
    public void setMediaQuality(int quality) {
        CameraInterface.getInstance().setMediaQuality(quality);
    }

    /**
     * The longest video in ms.
     */
    public void setMaxDuration(int duration) {
        mCaptureLayout.setDuration(duration);
    }

    public void setSaveVideoPath(String path) {
        CameraInterface.getInstance().setSaveVideoPath(path);
    }

    public void setJCameraListener(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener clickListener) {
        this.leftClickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down asks for focus, and every event is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            machine.focus(event.getX(), event.getY(), new CameraInterface.FocusCallback() {
                @Override
                public void focusSuccess() {
                    // The focus mark is hidden only when focusing succeeds.
                    mFocusView.setVisibility(INVISIBLE);
                }
            });
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs each time the surface is created, so the preview comes back whenever the surface is
        // rebuilt.
        startPreviewCallback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void startPreviewCallback() {
        CameraInterface.getInstance().doStartPreview(mVideoView.getHolder(), screenProp);
    }

    /**
     * Shows the focus mark at the touch, unless the touch is on the capture control.
     */
    @Override
    public boolean handlerFocus(float x, float y) {
        // Touches below the top edge of the capture control belong to it, so no focus is done
        // there.
        if (y > mCaptureLayout.getTop()) {
            return false;
        }
        // Centers the mark on the touch point; for example, a 180 px mark at x = 500 is placed at
        // 410.
        mFocusView.setX(x - mFocusView.getWidth() / 2f);
        mFocusView.setY(y - mFocusView.getHeight() / 2f);
        mFocusView.setVisibility(VISIBLE);
        return true;
    }

    @Override
    public void showPicture(Bitmap bitmap, boolean isVertical) {
        captureBitmap = bitmap;
        // Vertical pictures are stretched to fill the view; others are scaled to fit with their
        // aspect ratio kept.
        mPhoto.setScaleType(isVertical ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        mPhoto.setImageBitmap(bitmap);
        mPhoto.setVisibility(VISIBLE);
        mCaptureLayout.showTypeButtons();
    }

    @Override
    public void playVideo(Bitmap firstFrame, String url, long duration) {
        this.firstFrame = firstFrame;
        this.videoUrl = url;
        this.recordTime = duration;
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The recorded clip repeats until the user cancels or confirms it.
                mp.setLooping(true);
            }
        });
        mVideoView.setVideoPath(url);
        mVideoView.start();
        mCaptureLayout.showTypeButtons();
    }

    @Override
    public void stopVideo() {
        mVideoView.stopPlayback();
    }

    /**
     * Back to the preview; a cancelled video is deleted.
     */
    @Override
    public void resetState(int type) {
        if (type == TYPE_VIDEO) {
            // A cancelled video is stopped and its file at videoUrl is deleted, so playVideo must
            // have set videoUrl first.
            stopVideo();
            new File(videoUrl).delete();
        } else if (type == TYPE_PICTURE) {
            mPhoto.setVisibility(INVISIBLE);
        }
        mCaptureLayout.resetCaptureLayout();
    }

    @Override
    public void confirmState(int type) {
        if (type == TYPE_VIDEO) {
            stopVideo();
            // Playback stops before the listener gets the path, the recorded duration and the
            // first frame.
            jCameraListener.recordSuccess(videoUrl, recordTime, firstFrame);
        } else if (type == TYPE_PICTURE) {
            mPhoto.setVisibility(INVISIBLE);
            jCameraListener.captureSuccess(captureBitmap);
        }
        mCaptureLayout.resetCaptureLayout();
    }

    @Override
    public void setTip(String tip) {
        // Kept so that the capture actions can show this tip again after a short-recording
        // message.
        this.tip = tip;
        mCaptureLayout.setTip(tip);
    }
}
