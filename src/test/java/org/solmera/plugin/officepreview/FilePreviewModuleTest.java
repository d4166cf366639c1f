/*
 * Exercises the filePreview module: its extension check, opening FilePreviewActivity for a local
 * file or a URL, downloading each URL once, and the storage permission flow. The Reader shadow
 * replaces TbsReaderView, which the config's instrumented package lets Robolectric shadow. Reader
 * records into a static list the type given to preOpen and the path given to openFile, and reset()
 * clears that list before each test. started() takes the next activity the application started,
 * checks that it is the preview screen with the expected savePath, and builds it. Download tests
 * serve files from a loopback HttpServer or a raw socket, then wait in awaitDownload, which idles
 * the main looper until the progress view is hidden.
 */
package org.solmera.plugin.officepreview;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aldemex.testing.Answers;
import com.aldemex.testing.Pages;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.solmera.plugin.officepreview.activity.FilePreviewActivity;
import org.solmera.plugin.officepreview.widget.NotifySetPositioningDialog;
import org.solmera.plugin.officepreview.widget.SuperPreviewView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilePreviewModuleTest.Reader.class, instrumentedPackages = "com.tencent.smtt.sdk")
public class FilePreviewModuleTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /** TBS's reader, recording the type and file it is handed; with real set, the SDK's own constructor runs. */
    @Implements(TbsReaderView.class)
    public static class Reader extends ShadowViewGroup {
        /**
         * Static because Robolectric makes a shadow for each reader object, and the tests read the
         * list after the activity has made its own reader.
         */
        static final List<String> handed = new ArrayList<>();
        static boolean real;
        @RealObject TbsReaderView self;

        @Implementation
        protected void __constructor__(Context context, TbsReaderView.ReaderCallback callback) {
            // With real false, the SDK's constructor is skipped entirely, so no TBS setup runs,
            // yet the reader still exists and records what it is handed.
            if (real) Shadow.invokeConstructor(TbsReaderView.class, self, from(Context.class, context), from(TbsReaderView.ReaderCallback.class, callback));
        }

        @Implementation
        protected boolean preOpen(String type, boolean download) {
            // List.add returns true, so preOpen reports success and the module goes on to
            // openFile.
            return handed.add(type);
        }

        @Implementation
        protected void openFile(Bundle bundle) {
            handed.add(bundle.getString(TbsReaderView.KEY_FILE_PATH));
        }
    }

    @Before
    public void reset() {
        // Statics outlive a test, so the list and the flag are reset before each one.
        Reader.handed.clear();
        Reader.real = false;
    }

    private File pdf() throws Exception {
        File file = new File(app.getCacheDir(), "a.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is named .pdf, and the type handed to the reader is asserted as pdf.
            out.write("%PDF-1.4".getBytes());
        }
        return file;
    }

    private WXSDKInstance page(boolean granted) {
        // Storage is granted only when asked for; otherwise the module must request it.
        if (granted) shadowOf(app).grantPermissions(STORAGE);
        return Pages.open();
    }

    private ActivityController<FilePreviewActivity> started(String savePath) {
        // The preview screen is started from the application, so it is read from the application's
        // shadow rather than the page activity's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), intent.getComponent().getClassName());
        // savePath carries the path or URL exactly as the page passed it.
        assertEquals(savePath, intent.getSerializableExtra("savePath"));
        return Robolectric.buildActivity(FilePreviewActivity.class, intent).setup();
    }

    @Test
    public void isFileSupportByExtension() {
        WXSDKInstance page = page(true);
        // The extension check ignores case: DOCX is supported, while exe is not.
        assertEquals(true, page.callModuleMethod("filePreview", "isFileSupport", "a.DOCX"));
        assertEquals(false, page.callModuleMethod("filePreview", "isFileSupport", "a.exe"));
    }

    @Test
    public void previewFileAndShowHandALocalFileToTheReader() throws Exception {
        String path = pdf().getPath();
        WXSDKInstance page = page(true);
        Answers answers = new Answers();
        page.callModuleMethod("filePreview", "previewFile", "{\"filePath\":\"" + path + "\"}", answers);
        // ret 0 is answered at once, before the screen is built.
        assertEquals(0, ((JSONObject) answers.last()).getIntValue("ret"));
        started(path);
        // The reader gets the type before the path.
        assertEquals(Arrays.asList("pdf", path), Reader.handed);

        // show opens the same screen for a path, without a callback.
        page.callModuleMethod("filePreview", "show", path);
        started(path);
    }

    @Test
    public void withTheServedSdkTheReaderIsMadeAndHandedTheFile() throws Exception {
        // The SDK's real constructor runs, so the screen must build and keep running with a
        // genuine TbsReaderView.
        Reader.real = true;
        String path = pdf().getPath();
        page(true).callModuleMethod("filePreview", "previewFile", "{\"filePath\":\"" + path + "\"}", new Answers());
        ActivityController<FilePreviewActivity> preview = started(path);
        assertFalse(preview.get().isFinishing());
        // The reader is the first child of the preview container.
        assertTrue(((SuperPreviewView) preview.get().findViewById(R.id.mSuperFileView)).getChildAt(0) instanceof TbsReaderView);
        assertEquals(Arrays.asList("pdf", path), Reader.handed);
        preview.destroy();
    }

    @Test
    public void urlIsDownloadedOnceIntoDownloadsUnderItsHash() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, and hits counts every request the
        // server sees.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "%PDF-1.4 body".getBytes();
            boolean found = exchange.getRequestURI().getPath().equals("/doc.pdf");
            // A length of -1 tells HttpServer that no body follows the 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String url = base + "/doc.pdf";
            // Computed before the call so that the path handed to the reader can be compared with
            // it.
            File file = downloaded(url);
            WXSDKInstance page = page(true);
            page.callModuleMethod("filePreview", "previewFile", "{\"filePath\":\"" + url + "\"}", new Answers());
            TextView progress = awaitDownload(started(url).get());
            // A finished download shows 100% before the progress view is hidden.
            assertEquals("100%", progress.getText().toString());
            // The reader gets the downloaded file's path, not the URL.
            assertEquals(Arrays.asList("pdf", file.getPath()), Reader.handed);

            page.callModuleMethod("filePreview", "previewFile", "{\"filePath\":\"" + url + "\"}", new Answers());
            // The second preview finds the file already present: the screen has no progress view,
            // the reader gets the same file again, and the server still saw only one request.
            assertNull(started(url).get().findViewById(R.id.tv_progress));
            assertEquals(Arrays.asList("pdf", file.getPath(), "pdf", file.getPath()), Reader.handed);
            assertEquals(1, hits.get());

            Reader.handed.clear();
            // An unknown path is answered with 404.
            page.callModuleMethod("filePreview", "previewFile", "{\"filePath\":\"" + base + "/gone.pdf\"}", new Answers());
            awaitDownload(started(base + "/gone.pdf").get());
            // The failure is logged under this tag, and the reader is handed nothing.
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("下载下来的文件的路径是");
            assertEquals("下载失败", logs.get(logs.size() - 1).msg);
            assertTrue(Reader.handed.isEmpty());
        } finally {
            server.stop(0);
        }
    }

    /** Where a URL's download is kept: Download/<MD5 of the URL>.pdf. */
    private File downloaded(String url) throws Exception {
        // %032x keeps leading zeros, so the name always has 32 hex digits. Signum 1 reads the
        // digest as a positive number.
        String name = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())));
        // The file is kept in the app's external Download directory with a .pdf suffix.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name + ".pdf");
    }

    @Test
    public void aDownloadCutOffSaysSoAndKeepsNoPartOfTheFile() throws Exception {
        // A raw socket server on loopback; a backlog of 1 is enough for the single request.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    // Reads the request once before answering.
                    client.getInputStream().read(new byte[4096]);
                    // Announces 100 bytes but sends only the 8-byte header.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n%PDF-1.4".getBytes());
                    client.getOutputStream().flush();
                    // The pause lets the client read the partial body before the connection goes.
                    Thread.sleep(200);
                    // A linger time of 0 makes the close at the end of the try send a reset
                    // instead of a normal end of stream.
                    client.setSoLinger(true, 0); // the connection drops
                } catch (Exception ignored) {
                }
            }).start();
            String url = "http://127.0.0.1:" + socket.getLocalPort() + "/cut.pdf";
            page(true).callModuleMethod("filePreview", "previewFile", "{\"filePath\":\"" + url + "\"}", new Answers());
            awaitDownload(started(url).get());
            // The cut-off is reported with a failure toast.
            assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());
            // No partial file is left under the hashed name.
            assertFalse(downloaded(url).exists());
        }
    }

    /** Runs the download until onPostExecute hides the progress view (at most 10 s). */
    private TextView awaitDownload(FilePreviewActivity activity) throws InterruptedException {
        TextView progress = activity.findViewById(R.id.tv_progress);
        // The view hidden at the end is the progress text's parent, not the text itself.
        View root = (View) progress.getParent();
        // Each 20 ms round idles the main looper, where the download's progress updates and
        // onPostExecute are posted.
        for (int i = 0; i < 500 && root.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Fails if the parent is still visible once the rounds run out.
        assertEquals(View.GONE, root.getVisibility());
        return progress;
    }

    @Test
    public void withoutStoragePermissionAsksThenOpensOrOffersSettings() throws Exception {
        String path = pdf().getPath();
        WXSDKInstance page = page(false);
        page.callModuleMethod("filePreview", "previewFile", "{\"filePath\":\"" + path + "\"}", new Answers());
        // Without storage, the module requests it under code 8887 instead of starting the screen.
        assertEquals(8887, shadowOf(Pages.activity(page)).getLastRequestedPermission().requestCode);
        // Cleared so that the null check below sees only what the denial starts.
        shadowOf(app).clearNextStartedActivities();
        // -1 is PERMISSION_DENIED, for both permissions.
        Pages.answerPermissions(page, 8887, STORAGE, new int[]{-1, -1});
        NotifySetPositioningDialog dialog = (NotifySetPositioningDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A denial starts nothing until the dialog's button is pressed.
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.findViewById(R.id.open_setting).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Granting on the app and then answering 0 (granted) retries the preview and starts the
        // screen for the same path.
        shadowOf(app).grantPermissions(STORAGE);
        Pages.answerPermissions(page, 8887, STORAGE, new int[]{0, 0});
        started(path);
    }

    @Test
    public void x5PreloadEntryNamesAPublicInitTakingAContext() throws Exception {
        Properties entry = new Properties();
        // The asset is a properties file naming the class and the method to call for preloading.
        try (InputStream in = app.getAssets().open("moduleReflect/filePreview")) {
            entry.load(in);
        }
        Class<?> type = Class.forName(entry.getProperty("initClassPath"));
        // The class needs a public no-argument constructor, and the method must be public and take
        // a Context; otherwise reflection fails.
        type.getMethod(entry.getProperty("method"), Context.class).invoke(type.newInstance(), app);
        // After the call, the X5 environment reports itself as initialized.
        assertTrue(com.tencent.smtt.sdk.QbSdk.getIsInitX5Environment());
    }
}
