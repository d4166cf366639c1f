/*
 * Drives the Weex camera module through Robolectric. takePicture hands a system image-capture
 * intent a file-provider URI, and takeCamera opens CameraActivity, where a tap on the capture
 * button takes a photo and a hold records video up to a limit. Each test opens a page with Pages,
 * calls the module with an Answers collector and reads the activity that the page's activity
 * started. It then plays that activity out and sends its result back through Pages.returnResult
 * before reading answers.last(). Time on the camera screen passes only by idling the main looper,
 * so a hold lasts as long as the looper time between the touch events.
 */
package org.solmera.plugin.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.aldemex.testing.Answers;
import com.aldemex.testing.Pages;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.solmera.plugin.camera.cameralibrary.CameraInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXCameraModuleTest {
    /**
     * Robolectric's application; its shadow holds the permissions each test grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void takePictureHandsTheCameraAppAFileAndAnswersWhatItWrote() throws Exception {
        // Camera and storage are both granted up front, so the module goes straight to the capture
        // intent instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WXSDKInstance page = Pages.open();
        Answers answers = new Answers();
        page.callModuleMethod("camera", "takePicture", answers);
        // The module starts the capture app for a result from the page's activity, and the started
        // intent and its request code are read back here.
        ShadowActivity.IntentForResult started = shadowOf(Pages.activity(page)).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must be issued by the plugin's file provider, so the capture app receives
        // a content URI rather than a file path.
        assertEquals("com.aldemex.vanLifes.dis.camera.fileprovider", uri.getAuthority());
        // the camera app (the stream closes the descriptor: closing it through Android needs
        // java.io opened to Robolectric)
        try (OutputStream out = new FileOutputStream(app.getContentResolver().openFileDescriptor(uri, "w").getFileDescriptor())) {
            out.write(new byte[]{1, 2, 3});
        }
        // The result carries no data intent, so the answer has to come from the file the module
        // chose before starting the capture. Its length of 3 matches the bytes written above.
        Pages.returnResult(page, started.requestCode, Activity.RESULT_OK, null);
        JSONObject photo = (JSONObject) answers.last();
        assertEquals(1, photo.getIntValue("res"));
        assertEquals(3, new File(photo.getJSONArray("photos").getString(0)).length());

        // The same Answers collects the second call, and last() returns only the newest answer.
        page.callModuleMethod("camera", "takePicture", answers);
        started = shadowOf(Pages.activity(page)).getNextStartedActivityForResult();
        Pages.returnResult(page, started.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled capture answers res 0 with an empty photos array. The whole JSON text is
        // compared, so key order counts.
        assertEquals("{\"res\":0,\"photos\":[]}", answers.last().toString());
    }

    @Test
    public void takePictureWithoutPermissionAsksAndOnRefusalOffersTheSettings() {
        WXSDKInstance page = Pages.open();
        page.callModuleMethod("camera", "takePicture", new Answers());
        ShadowActivity.PermissionsRequest request = shadowOf(Pages.activity(page)).getLastRequestedPermission();
        // With nothing granted, the module requests its camera permission set instead of starting
        // the capture.
        assertEquals(PermissionManager.CAMERA_PERMISSIONS, request.requestedPermissions);
        // Denying both entries, which match the two requested permissions, leads the module to
        // show its dialog with an open-setting button.
        Pages.answerPermissions(page, request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.open_setting).performClick();
        Intent settings = shadowOf(Pages.activity(page)).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void takeCameraTapTakesAPhotoThatIsConfirmed() {
        WXSDKInstance page = Pages.open();
        Answers answers = new Answers();
        ActivityController<CameraActivity> screen = openCamera(page, 10, answers);
        Activity camera = screen.get();
        // find() fails unless exactly one view carries this text, so it also checks that the
        // capture button is on screen.
        View button = find(camera, "拍摄");
        // Down and up with no looper time between them count as a tap, which takes a photo.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        find(camera, "确定").performClick();
        JSONObject result = answer(page, camera, answers);
        // res 1 marks a photo; a recording answers res 2.
        assertEquals(1, result.getIntValue("res"));
        assertTrue(new File(result.getString("imagePath")).length() > 0);
        screen.pause().destroy();
    }

    @Test
    public void takeCameraHoldRecordsAVideoUpToTheLimit() throws Exception {
        WXSDKInstance page = Pages.open();
        Answers answers = new Answers();
        // A limit of 5 seconds lies inside the accepted range of 5 to 30, so it is kept.
        ActivityController<CameraActivity> screen = openCamera(page, 5, answers);
        JSONObject result = record(page, screen.get(), answers);
        assertEquals(2, result.getIntValue("res"));
        // The asserted time is the limit plus one second, in milliseconds: 5 s gives 6000.
        assertEquals(6000, result.getLongValue("recordTime"));
        assertTrue(new File(result.getString("videoPath")).length() > 0);
        // A recording answers both a video path and an image path, each with content.
        assertTrue(new File(result.getString("imagePath")).length() > 0);
        screen.pause().destroy();
    }

    @Test
    public void takeCameraVideoTimeOutsideFiveToThirtyBecomesTen() throws Exception {
        WXSDKInstance page = Pages.open();
        Answers answers = new Answers();
        // 31 lies outside 5 to 30, so the limit falls back to 10 and the reported time becomes
        // 11000.
        ActivityController<CameraActivity> screen = openCamera(page, 31, answers);
        JSONObject result = record(page, screen.get(), answers);
        assertEquals(11000, result.getLongValue("recordTime"));
        screen.pause().destroy();
    }

    @Test
    public void takeCameraTooShortAHoldShowsATipUntilTheNextCapture() {
        ActivityController<CameraActivity> screen = openCamera(Pages.open(), 8, new Answers());
        Activity camera = screen.get();
        View button = find(camera, "拍摄");
        touch(button, MotionEvent.ACTION_DOWN);
        // A one-second hold is shorter than the screen accepts for a video, so the release shows
        // the too-short tip instead of producing a clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(button, MotionEvent.ACTION_UP);
        // Asserts that the too-short tip is the only view showing that text.
        find(camera, "录制时间过短");
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        // A later tap replaces the tip with the usual tap-or-hold hint.
        find(camera, "轻触拍照，长按摄像");
        screen.pause().destroy();
    }

    @Test
    public void takeCameraLeftWithoutCaptureAnswersNothingTaken() {
        WXSDKInstance page = Pages.open();
        Answers answers = new Answers();
        ActivityController<CameraActivity> screen = openCamera(page, 10, answers);
        Activity camera = screen.get();
        // Leaving through the back button finishes the screen without a capture, which the page
        // sees as res 0.
        find(camera, "返回").performClick();
        assertTrue(camera.isFinishing());
        assertEquals(0, answer(page, camera, answers).getIntValue("res"));
        screen.pause().destroy();
    }

    /** The caller pauses and destroys the screen at its end, so the camera engine lets go of it. */
    private ActivityController<CameraActivity> openCamera(WXSDKInstance page, int videoTime, Answers answers) {
        // The takeCamera permission set is granted first, so the call goes straight to starting
        // CameraActivity.
        shadowOf(app).grantPermissions(PermissionManager.TAKE_CAMERA_PERMISSIONS);
        page.callModuleMethod("camera", "takeCamera", videoTime, answers);
        Intent intent = shadowOf(Pages.activity(page)).getNextStartedActivityForResult().intent;
        // The screen is built from the module's own intent rather than launched by it, so answer()
        // has to carry its result back to the page.
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    /** Holds the capture button until the control stops the recording by itself, then confirms. */
    private JSONObject record(WXSDKInstance page, Activity camera, Answers answers) throws Exception {
        // Feeds the camera one preview frame of 640 × 480 × 3 / 2 = 460800 bytes, the size of a
        // 640×480 NV21 frame, before the hold starts.
        shadowOf((Camera) engine("mCamera")).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        View button = find(camera, "拍摄");
        touch(button, MotionEvent.ACTION_DOWN);
        // One second into the hold, the recorder's output path can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String output = shadowOf((MediaRecorder) engine("mediaRecorder")).getOutputPath();
        // Robolectric's MediaRecorder writes no file, so these bytes are put at its output path;
        // the videoPath length check depends on them.
        try (OutputStream out = new FileOutputStream(output)) {
            out.write(new byte[]{1, 2, 3}); // the recorder
        }
        // Thirty seconds covers any limit from 5 to 30, so the control stops the recording on its
        // own before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        touch(button, MotionEvent.ACTION_UP);
        find(camera, "确定").performClick();
        return answer(page, camera, answers);
    }

    private JSONObject answer(WXSDKInstance page, Activity camera, Answers answers) {
        // Returns the screen's result code and intent to the page under request code 102, then
        // reads the newest answer the page produced.
        Pages.returnResult(page, 102, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return (JSONObject) answers.last();
    }

    private static Object engine(String name) throws Exception {
        // The private fields of the CameraInterface singleton are looked up by name, so renaming
        // them there fails these tests with NoSuchFieldException.
        Field field = CameraInterface.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(CameraInterface.getInstance());
    }

    private static View find(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT, findViewsWithText matches views in the whole window whose
        // text contains the string, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, views.size());
        return views.get(0);
    }

    private static void touch(View view, int action) {
        // Both event times are the current uptime. Idling the main looper advances this clock, so
        // a hold lasts exactly as long as the looper was idled between down and up.
        long now = SystemClock.uptimeMillis();
        // The touch lands at (10, 10), inside the button, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }
}
