/*
 * Fills the screen with a camera preview surface and feeds each preview frame to a ZXing reader
 * limited to QR codes. The camera is opened in onResume and released in onPause, while the surface
 * arrives separately through the holder callbacks. startPreview runs from both places and starts
 * the preview only once both the camera and the surface exist.
 */
package org.solmera.plugin.QR.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;

/**
 * Shows the camera preview and decodes its frames; the first code read ends the screen with
 * RESULT_OK and the text under "scan_result". Back cancels.
 */
public class QRCodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader is reused for every frame and reset after each.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    /**
     * Read once after opening, and used to describe each frame buffer when it is decoded.
     */
    private Camera.Size previewSize;
    /**
     * Null until the surface exists, and null again once it is destroyed.
     */
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
        // Limiting formats to QR keeps the other decoders from running on every frame.
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            previewSize = camera.getParameters().getPreviewSize();
            // the screen is locked to portrait
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Finishing here leaves the result unset, so the caller sees RESULT_CANCELED.
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before release so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling it makes startPreview do nothing until the next onResume.
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is scanned; its first width × height bytes are the luminance plane of
        // the default NV21 preview format.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // The first frame that decodes sets the result and finishes the screen.
            setResult(RESULT_OK, new Intent().putExtra("scan_result", result.getText()));
            finish();
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        } finally {
            reader.reset();
        }
    }
}
