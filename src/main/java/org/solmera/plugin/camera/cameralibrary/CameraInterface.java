/*
 * Drives one camera for a custom capture screen: it opens the camera, shows a preview sized to the
 * screen's proportion, focuses, zooms, takes rotated photos and records MP4 video through
 * MediaRecorder. A lazily created singleton holds the camera, the chosen preview size, the latest
 * preview frame and the recorder, so every caller shares that state. The accelerometer listener
 * tracks the phone's angle, which is added to the camera's mounting angle to turn photos, the
 * first video frame and the recording upright. Calls are expected in the order doOpenCamera,
 * doStartPreview, then takePicture or startRecord and stopRecord, and doDestroyCamera releases
 * everything.
 */
package org.solmera.plugin.camera.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.solmera.plugin.camera.cameralibrary.listener.ErrorListener;
import org.solmera.plugin.camera.cameralibrary.listener.ResultListener;
import org.solmera.plugin.camera.cameralibrary.util.AngleUtil;

/**
 * 功能: 相机引擎, the back camera (android.hardware.Camera) and the MediaRecorder that records
 * from it.
 */
public class CameraInterface implements Camera.PreviewCallback {

    /**
     * Created on the first getInstance and never cleared, so every screen shares one camera state.
     */
    private static CameraInterface mCameraInterface;

    /**
     * Null until doOpenCamera succeeds and again after doDestroyCamera; most methods return early
     * while it is null.
     */
    private Camera mCamera;
    /**
     * True only between a successful doStartPreview and either doStopPreview or takePicture;
     * focusing and photos need it.
     */
    private boolean isPreviewing = false;
    /**
     * True only between a recorder that started and either stopRecord or doDestroyCamera.
     */
    private boolean isRecorder = false;
    /**
     * Index passed to Camera.open; stays 0 when no back camera is found.
     */
    private int SELECTED_CAMERA = 0;
    /**
     * The camera's mounting orientation, 90 until the constructor reads the back camera's value.
     */
    private int cameraAngle = 90;
    /**
     * The phone's angle from AngleUtil, updated only while the accelerometer listener is
     * registered.
     */
    private int angle = 0;
    /**
     * Chosen in doStartPreview and reused as the recording size and as the first frame's
     * dimensions.
     */
    private int preview_width;
    private int preview_height;
    /**
     * The latest preview frame, replaced on every frame and cleared on destroy.
     */
    private byte[] firstFrame_data;

    private MediaRecorder mediaRecorder;
    private String saveVideoPath;
    private String videoFileAbsPath;
    private Bitmap videoFirstFrame;
    /**
     * Video bit rate in bits per second; the default is 1.6 Mbit/s.
     */
    private int mediaQuality = 1600000;

    private ErrorListener errorListener;

    public interface FocusCallback {
        void focusSuccess();
    }

    public interface TakePictureCallback {
        void captureResult(Bitmap bitmap, boolean isVertical);
    }

    public interface StopRecordCallback {
        /**
         * url and firstFrame are null when nothing was kept (a short or failed recording).
         */
        void recordResult(String url, Bitmap firstFrame);
    }

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Only the accelerometer's x and y values are used; z is ignored.
                angle = AngleUtil.getSensorAngle(event.values[0], event.values[1]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    private CameraInterface() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // If several cameras face back, the last one found wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                SELECTED_CAMERA = i;
                cameraAngle = info.orientation;
            }
        }
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
        // Must be set before startRecord, since each video's path is built from it; mkdirs also
        // creates missing parent folders.
        new File(saveVideoPath).mkdirs();
    }

    public void setMediaQuality(int quality) {
        this.mediaQuality = quality;
    }

    public void registerSensorManager(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Each registration needs a matching unregisterSensorManager, or the listener keeps
        // receiving readings.
        sm.registerListener(sensorEventListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterSensorManager(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sm.unregisterListener(sensorEventListener);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Keeps only the newest frame so startRecord can turn it into the video's thumbnail.
        firstFrame_data = data;
    }

    /**
     * Opens the camera if it is not open yet, then tells the callback; an open that fails is
     * reported to the error listener instead.
     */
    public void doOpenCamera(ResultListener callback) {
        // An open camera is reused, so a second call only repeats the callback.
        if (mCamera == null) {
            try {
                mCamera = Camera.open(SELECTED_CAMERA);
            } catch (RuntimeException e) {
                if (errorListener != null) {
                    errorListener.onError();
                }
                // The callback is skipped on failure, so the caller hears only from the error
                // listener.
                return;
            }
        }
        callback.callback();
    }

    /**
     * Shows the preview on holder, with the preview size nearest the screen's proportion
     * (height / width). Called again when the surface is created.
     */
    public void doStartPreview(SurfaceHolder holder, float screenProp) {
        if (mCamera == null) {
            return;
        }
        try {
            if (isPreviewing) {
                // The preview is stopped first because the preview size cannot change while it
                // runs.
                mCamera.stopPreview();
            }
            Camera.Parameters params = mCamera.getParameters();
            // Starts from the first supported size and keeps the closest ratio; on a tie the
            // earlier size stays.
            Camera.Size best = params.getSupportedPreviewSizes().get(0);
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                // Sizes are landscape, so width / height is compared with the screen's height /
                // width: for 1.78, 1920×1080 (1.778) beats 640×480 (1.333).
                if (Math.abs((float) size.width / size.height - screenProp)
                        < Math.abs((float) best.width / best.height - screenProp)) {
                    best = size;
                }
            }
            preview_width = best.width;
            preview_height = best.height;
            params.setPreviewSize(preview_width, preview_height);
            mCamera.setParameters(params);
            mCamera.setPreviewDisplay(holder);
            // The preview is turned by the camera's mounting angle.
            mCamera.setDisplayOrientation(cameraAngle);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            isPreviewing = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void doStopPreview() {
        if (mCamera != null) {
            // Clearing the callback first stops frames from arriving after the preview ends.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            isPreviewing = false;
        }
    }

    public void doDestroyCamera() {
        // The recorder is released first because it holds the unlocked camera.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
            isRecorder = false;
        }
        if (mCamera != null) {
            // Stopping the preview also resets isPreviewing.
            doStopPreview();
            mCamera.release();
            mCamera = null;
        }
        firstFrame_data = null;
    }

    public void handleFocus(final FocusCallback callback) {
        if (mCamera == null || !isPreviewing) {
            return;
        }
        // Any focus still running is cancelled before a new one starts.
        mCamera.cancelAutoFocus();
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // Called whether or not focusing succeeded.
                callback.focusSuccess();
            }
        });
    }

    /**
     * zoom is the finger's way up in px; every 40 px is one zoom step.
     */
    public void setZoom(float zoom) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        if (params.isZoomSupported()) {
            // A 130 px move gives step 3; with a maximum of 30, a 2000 px move (50) is capped at
            // 30, and a downward move gives 0.
            params.setZoom(Math.max(0, Math.min(params.getMaxZoom(), (int) (zoom / 40))));
            mCamera.setParameters(params);
        }
    }

    /**
     * The JPEG is turned upright by the camera's mounting angle plus the phone's angle.
     */
    public void takePicture(final TakePictureCallback callback) {
        if (mCamera == null || !isPreviewing) {
            return;
        }
        // Mounting angle 90 plus phone angle 270 gives 0, so the picture is not turned.
        final int nowAngle = (cameraAngle + angle) % 360;
        // Cleared at once because the camera stops its preview for the shot; a second call is
        // ignored until doStartPreview runs again.
        isPreviewing = false;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bitmap = rotate(BitmapFactory.decodeByteArray(data, 0, data.length), nowAngle);
                // isVertical is true for 90 or 270.
                callback.captureResult(bitmap, nowAngle == 90 || nowAngle == 270);
            }
        });
    }

    /**
     * Records into saveVideoPath; the last preview frame becomes the video's first frame. A
     * recorder that cannot start (e.g. the microphone refused) is reported to the error listener.
     */
    public void startRecord(Surface surface) {
        if (mCamera == null || isRecorder) {
            return;
        }
        int nowAngle = (cameraAngle + angle) % 360;
        // Cleared so that a recording with no frame reports a null thumbnail.
        videoFirstFrame = null;
        if (firstFrame_data != null) {
            // Preview frames use the default NV21 format at the chosen preview size.
            YuvImage image = new YuvImage(firstFrame_data, ImageFormat.NV21, preview_width, preview_height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The JPEG at quality 50 only serves as a route to a Bitmap, which is then rotated
            // like the video.
            image.compressToJpeg(new Rect(0, 0, preview_width, preview_height), 50, out);
            byte[] jpeg = out.toByteArray();
            videoFirstFrame = rotate(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), nowAngle);
        }
        // The millisecond timestamp gives each recording a distinct name.
        videoFileAbsPath = saveVideoPath + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
        // The camera must be unlocked before MediaRecorder can use it.
        mCamera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(mCamera);
        // MediaRecorder needs this order: sources, then output format, then encoders and sizes,
        // then output file and prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(preview_width, preview_height);
        mediaRecorder.setVideoEncodingBitRate(mediaQuality);
        // The file is marked with the rotation instead of having its frames turned.
        mediaRecorder.setOrientationHint(nowAngle);
        mediaRecorder.setOutputFile(videoFileAbsPath);
        mediaRecorder.setPreviewDisplay(surface);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecorder = true;
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            mediaRecorder = null;
            mCamera.lock();
            if (errorListener != null) {
                errorListener.AudioPermissionError();
            }
        }
    }

    /**
     * Stops the recorder. A short recording, or one the recorder could not finish, is deleted and
     * reported without url; otherwise the preview stops so the video can be played back.
     */
    public void stopRecord(boolean isShort, StopRecordCallback callback) {
        if (!isRecorder) {
            return;
        }
        // Cleared first so that a second stopRecord does nothing.
        isRecorder = false;
        try {
            // stop throws when no valid data was recorded, and that case is treated like a short
            // clip.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            isShort = true;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        // Locking takes the camera back from the released recorder.
        mCamera.lock();
        if (isShort) {
            new File(videoFileAbsPath).delete();
            // Both values are null for a dropped clip.
            callback.recordResult(null, null);
        } else {
            doStopPreview();
            callback.recordResult(videoFileAbsPath, videoFirstFrame);
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // The filter smooths the rotated pixels; the input bitmap is not recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
