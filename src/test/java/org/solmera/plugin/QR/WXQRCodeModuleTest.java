/*
 * Tests the "wxQRCode" module. createQRCode writes a PNG that ZXing decodes back to the content,
 * and scanQRCode starts QRCodeScanActivity and answers the text seen in a camera preview frame.
 * Without camera permission it shows a dialog that leads to the app's settings. The scan test
 * drives the scan activity by hand: it fires the surface callbacks, feeds one frame through the
 * shadow camera and returns the activity's result to the page.
 */
package org.solmera.plugin.QR;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.aldemex.testing.Answers;
import com.aldemex.testing.Pages;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.solmera.plugin.QR.activity.QRCodeScanActivity;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WXQRCodeModuleTest {

    /**
     * Sends the params as JSON text and waits up to 10 s for the module's JSONObject answer.
     */
    private JSONObject create(WXSDKInstance page, String params) throws Exception {
        Answers answers = new Answers();
        page.callModuleMethod("wxQRCode", "createQRCode", params, answers);
        return (JSONObject) answers.await();
    }

    @Test
    public void createQRCodeWritesAPngThatDecodesToTheContent() throws Exception {
        WXSDKInstance page = Pages.open();
        JSONObject answer = create(page, "{\"content\":\"hello qr\",\"width\":200,\"height\":200}");
        assertEquals(1, answer.getIntValue("res"));
        Bitmap png;
        // On success the answer's path names the written PNG.
        try (FileInputStream in = new FileInputStream(answer.getString("path"))) {
            png = BitmapFactory.decodeStream(in);
        }
        int[] pixels = new int[png.getWidth() * png.getHeight()];
        png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
        // The decoded pixels go through a hybrid binarizer to ZXing's reader, which must read back
        // the exact content.
        RGBLuminanceSource source = new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels);
        assertEquals("hello qr", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        // The same content and size answer the same path, so the file is reused or overwritten,
        // not written anew under another name.
        assertEquals(answer.getString("path"), create(page, "{\"content\":\"hello qr\",\"width\":200,\"height\":200}").getString("path"));
        // without width and height: 300 x 300
        png = BitmapFactory.decodeFile(create(page, "{\"content\":\"VAN-0001\"}").getString("path"));
        assertEquals(300, png.getWidth());
        assertEquals(300, png.getHeight());
        JSONObject empty = create(page, "{\"width\":200}");
        assertEquals(0, empty.getIntValue("res"));
        // Without content res is 0, and the path field carries the message instead of a path.
        assertEquals("内容为空", empty.getString("path"));
    }

    @Test
    public void scanQRCodeAnswersTheTextOfThePreviewFrame() throws Exception {
        // Granted before the call, so the module starts the scanner rather than opening the
        // permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WXSDKInstance page = Pages.open();
        Answers answers = new Answers();
        page.callModuleMethod("wxQRCode", "scanQRCode", answers);
        ShadowActivity.IntentForResult started = shadowOf(Pages.activity(page)).getNextStartedActivityForResult();
        // The module started QRCodeScanActivity for a result; its request code is used for both
        // answers below.
        assertEquals(QRCodeScanActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<QRCodeScanActivity> scan = Robolectric.buildActivity(QRCodeScanActivity.class, started.intent).setup();
        // The preview SurfaceView is the first child of the activity's content view.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scan.get().findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric creates no surface, so every callback registered on the fake holder is
        // called by hand, as a real surface would do.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The activity keeps its camera in a private field, so it is read through reflection to
        // feed a frame.
        Field field = QRCodeScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan.get());
        // One frame containing the QR code of "scanned text" goes to the preview callback, as the
        // camera would deliver it.
        shadowOf(camera).invokePreviewCallback(frame(camera, "scanned text"));

        // After decoding the frame the activity has set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(scan.get()).getResultCode());
        // The test delivers the activity's result to the page itself, since Robolectric doesn't.
        Pages.returnResult(page, started.requestCode, Activity.RESULT_OK, shadowOf(scan.get()).getResultIntent());
        JSONObject answer = (JSONObject) answers.last();
        assertEquals(1, answer.getIntValue("res"));
        assertEquals("scanned text", answer.getString("result"));

        page.callModuleMethod("wxQRCode", "scanQRCode", answers); // left with back
        Pages.returnResult(page, started.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled scan with no data answers res 0 through the same callback.
        assertEquals(0, ((JSONObject) answers.last()).getIntValue("res"));
    }

    /** What the camera hands the preview: an NV21 frame whose luminance shows a QR code of text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // The frame matches the preview size the camera's parameters report.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The square side is the smaller dimension so the code fits the frame, e.g. 480 for a 640
        // x 480 preview.
        int side = Math.min(size.width, size.height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width * height luminance bytes followed by half as many interleaved chroma
        // bytes; for 640 x 480 that is 307200 + 153600 = 460800.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // All white, chroma included; only the luminance plane carries the code.
        Arrays.fill(data, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // A dark module sets its luminance byte, at row y * width + x, to black, which
                // draws the code in the top-left side x side square.
                if (matrix.get(x, y)) data[y * size.width + x] = 0;
            }
        }
        return data;
    }

    @Test
    public void scanQRCodeWithoutCameraPermissionOffersTheSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        WXSDKInstance page = Pages.open();
        page.callModuleMethod("wxQRCode", "scanQRCode", new Answers());
        // Without permission no activity is started for a result.
        assertNull(shadowOf(Pages.activity(page)).getNextStartedActivityForResult());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's open-settings button must start the system's screen of details for the app.
        dialog.findViewById(org.solmera.plugin.QR.R.id.open_setting).performClick();
        Intent settings = shadowOf(Pages.activity(page)).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}
