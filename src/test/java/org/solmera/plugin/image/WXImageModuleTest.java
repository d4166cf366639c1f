/*
 * Tests the image module's pickers and its preview against a fake media store. MediaStoreRows is
 * registered under the "media" authority before each test and serves five rows from an in-memory
 * SQLite table, so the picker's queries get real cursors. picker() calls a module method, checks
 * request code 8888 and builds MatisseActivity from the started intent. listed() reads the paths
 * from that activity's grid, and answer() feeds its result back to the page. The permission tests
 * deny storage first and answer the request under code 8887.
 */
package org.solmera.plugin.image;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldemex.testing.Answers;
import com.aldemex.testing.Pages;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.solmera.plugin.image.media.MatisseActivity;
import org.solmera.plugin.image.media.PhotoPagerActivity;
import org.solmera.plugin.image.media.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXImageModuleTest {
    /**
     * Four media paths. The listings expect them newest first, which follows from date_added in
     * the provider.
     */
    private static final String A = "/sdcard/a.jpg", B = "/sdcard/b.png", C = "/sdcard/c.mp4", D = "/sdcard/d.gif";
    private final Application app = RuntimeEnvironment.getApplication();
    private WXSDKInstance page;

    /** The device's media store ("media"): rows of files, queried as the store queries them. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database, so each provider instance
         * starts with fresh rows.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Column names follow MediaStore's _data, mime_type and date_added, so the picker's
            // projection and selection find them.
            db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_added INTEGER)");
            // No picker call ever lists the text file, so the query keeps non-media rows out.
            String[][] rows = {{A, "image/jpeg"}, {B, "image/png"}, {C, "video/mp4"}, {D, "image/gif"}, {"/sdcard/e.txt", "text/plain"}};
            for (int i = 0; i < rows.length; i++) {
                // date_added is the row index 0 to 4, so D (3) is newer than B (1), which is newer
                // than A (0).
                db.execSQL("INSERT INTO files(_data, mime_type, date_added) VALUES (?, ?, ?)", new Object[]{rows[i][0], rows[i][1], i});
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored. Projection, selection and sort order pass straight to the table,
            // so filtering and ordering come from the code under test.
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        /**
         * The other operations are never used by the tests and do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // The provider must be registered before the page opens, since the picker queries it.
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        shadowOf(app).grantPermissions(PermissionManager.STORAGE_PERMISSIONS);
        page = Pages.open();
    }

    private MatisseActivity picker(String method, Object... args) {
        page.callModuleMethod("image", method, args);
        ShadowActivity.IntentForResult started = shadowOf(Pages.activity(page)).getNextStartedActivityForResult();
        // Results come back under 8888, and answer() returns them to the page under the same code.
        assertEquals(8888, started.requestCode);
        return Robolectric.buildActivity(MatisseActivity.class, started.intent).setup().get();
    }

    private static List<String> listed(MatisseActivity picker) {
        GridView grid = picker.findViewById(R.id.image_media_grid);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Reads the path of each grid item in display order.
            paths.add(((Item) grid.getItemAtPosition(i)).path);
        }
        return paths;
    }

    private JSONObject answer(MatisseActivity picker, Answers answers) {
        Pages.returnResult(page, 8888, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return (JSONObject) answers.last();
    }

    @Test
    public void openImagePickerAnswersTheChosenImagesUpToTheMaximum() {
        Answers answers = new Answers();
        MatisseActivity picker = picker("openImagePicker", 2, answers);
        // openImagePicker lists only the images, newest first: D (date 3), B (1), A (0). The video
        // and the text file are left out.
        assertEquals(asList(D, B, A), listed(picker));
        GridView grid = picker.findViewById(R.id.image_media_grid);
        // Selecting three items against a maximum of 2 gets the third refused, with a toast naming
        // the limit.
        for (int i = 0; i < 3; i++) {
            shadowOf(grid).performItemClick(i);
        }
        assertEquals("最多只能选择2个文件", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.image_media_apply).performClick();
        JSONObject answer = answer(picker, answers);
        assertEquals(1, answer.getIntValue("res"));
        // The answer holds the two accepted selections in the order they were picked.
        assertEquals(asList(D, B), answer.getJSONArray("photos"));
    }

    @Test
    public void backAnswersNothingChosen() {
        Answers answers = new Answers();
        MatisseActivity picker = picker("openImagePicker", 2, answers);
        // Backing out answers res 0 with an empty photos array.
        picker.onBackPressed();
        JSONObject answer = answer(picker, answers);
        assertEquals(0, answer.getIntValue("res"));
        assertEquals(0, answer.getJSONArray("photos").size());
    }

    @Test
    public void openImageVideoPickerListsVideosOrBoth() {
        // With 2 as the first argument only the video C is listed. With 3, images and video appear
        // together, newest first.
        assertEquals(asList(C), listed(picker("openImageVideoPicker", 2, 9, new Answers())));
        assertEquals(asList(D, C, B, A), listed(picker("openImageVideoPicker", 3, 9, new Answers())));
    }

    @Test
    public void withoutStorageItAsksAndARefusalOffersTheSettings() {
        // Storage is denied on the app, so the call asks for it under request code 8887 instead of
        // opening the picker.
        shadowOf(app).denyPermissions(PermissionManager.STORAGE_PERMISSIONS);
        page.callModuleMethod("image", "openImagePicker", 2, new Answers());
        ShadowActivity activity = shadowOf(Pages.activity(page));
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertEquals(8887, request.requestCode);
        // Robolectric records the permission request as a started activity. The null that follows
        // shows the picker itself was not started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, activity.getNextStartedActivity().getAction());
        assertNull(activity.getNextStartedActivity());
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Both storage permissions are denied.
        Pages.answerPermissions(page, 8887, request.requestedPermissions, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text names the storage permission and asks the user to retry.
        assertEquals("请打开【存储权限】开关，并重试选择文件操作", ((TextView) dialog.findViewById(R.id.nofity_textview)).getText().toString());
        dialog.findViewById(R.id.open_setting).performClick();
        Intent settings = activity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own details page through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Clicking the open-setting button also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void grantedOnRequestOpensThePicker() {
        shadowOf(app).denyPermissions(PermissionManager.STORAGE_PERMISSIONS);
        page.callModuleMethod("image", "openImageVideoPicker", 2, 1, new Answers());
        // Storage is granted on the app before the result is answered, so the app's permission
        // state agrees with the reported grant.
        shadowOf(app).grantPermissions(PermissionManager.STORAGE_PERMISSIONS);
        // 0 is PERMISSION_GRANTED, for each of the two permissions.
        Pages.answerPermissions(page, 8887, PermissionManager.STORAGE_PERMISSIONS, new int[]{0, 0});
        Intent intent = shadowOf(Pages.activity(page)).getNextStartedActivityForResult().intent;
        // The picker opened after the grant keeps the call's arguments, so type 2 lists only the
        // video.
        assertEquals(asList(C), listed(Robolectric.buildActivity(MatisseActivity.class, intent).setup().get()));
    }

    @Test
    public void previewOpensAtTheClampedItemAndIgnoresNonArrays() {
        ShadowActivity activity = shadowOf(Pages.activity(page));
        // A first argument that is not an array starts nothing.
        page.callModuleMethod("image", "preview", "a", 1);
        assertNull(activity.getNextStartedActivity());
        // Index 5 in a three-item array is clamped to the last index, 2.
        page.callModuleMethod("image", "preview", JSON.parseArray("[\"a\",\"b\",\"c\"]"), 5);
        PhotoPagerActivity preview = Robolectric.buildActivity(PhotoPagerActivity.class, activity.getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.image_photo_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }
}
