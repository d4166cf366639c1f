/*
 * Robolectric tests of the update module against a local UpdateServer that serves packages written
 * into a temporary folder. startServer writes one zip per package plus packages.txt, starts the
 * server, and points MCCUpdateBuilder's server property at it; stop() restores the property and
 * stops the server. Asynchronous results land in the shared calls list through the install
 * callback or lambdas, and await polls that list while idling the main looper. Because update
 * threads started by the app would otherwise take the shared install callback, serve and the first
 * test interrupt them first. The last three tests call version comparison, response parsing and
 * the local database directly.
 */
package com.aldemex.plugin.update.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldemex.http.callback.Callback;
import com.aldemex.plugin.update.R;
import com.aldemex.plugin.update.UpdateModule;
import com.aldemex.plugin.update.db.UpdateLocalDao;
import com.aldemex.plugin.update.download.MccDownloadExecutor;
import com.aldemex.plugin.update.entry.MCCUpdateBuilder;
import com.aldemex.plugin.update.impl.IUpdatePrompter;
import com.aldemex.plugin.update.impl.MCCInstallCallback;
import com.aldemex.plugin.update.module.UpdateLocalInfo;
import com.aldemex.plugin.update.module.UpdateServerInfo;
import com.aldemex.plugin.update.net.FileCallback;
import com.aldemex.plugin.update.ui.CheckVersionDialog;
import com.aldemex.plugin.update.util.MCCUpdateUtils;
import com.aldemex.testing.Pages;
import com.aldemex.weex.shell.MccProjectConfig;
import com.aldemex.weex.shell.MccProjectManager;
import com.aldemex.weex.util.FileCache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Response;

import updateserver.UpdateServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android framework on the JVM; its main looper only runs
 * queued work when await idles it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is where an installed patch for app1 is unpacked; tests check its existence or content
     * to tell whether an install happened.
     */
    private final File index = new File(FileCache.getWeexFilePath(app, "app1"), "index.js");
    /**
     * A copy-on-write list, because the callbacks add from background threads while the test
     * thread reads it.
     */
    private final List<Object> calls = new CopyOnWriteArrayList<>();
    /**
     * Read when the test instance is built, before startServer changes it, so stop() can put it
     * back.
     */
    private final String property = System.getProperty(MCCUpdateBuilder.SERVER_PROPERTY);
    private UpdateServer server;
    private File folder;

    /** Serves packages "file version method completeTrigger"; a zip holds index.js. */
    private UpdateModule serve(String... packages) throws Exception {
        // Every thread id is below Long.MAX_VALUE, so every update thread still running is
        // interrupted.
        stopUpdateThreads(Long.MAX_VALUE);
        startServer(packages);
        UpdateModule module = new UpdateModule();
        module.setContext(app);
        // The module starts at version 1.0.0 for appId app1, so the served 1.0.1 and 1.0.2 count
        // as newer.
        module.initUpdate("{\"appId\":\"app1\",\"version\":\"1.0.0\",\"serverType\":\"prod\",\"envType\":\"prod\",\"versionLock\":\"0\",\"isDefine\":false}", null);
        return module;
    }

    /**
     * Each test's WeexApplication starts MccProjectManager's update thread, which checks after
     * 10 s through the shared UpdateManager (taking its install callback): stops those older than
     * the given thread id and returns the newest one's id.
     */
    private static long stopUpdateThreads(long keep) {
        // Stays at −1 when no such thread exists.
        long newest = -1;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Update threads are recognised by MccProjectManager appearing in their stack.
            if (Arrays.toString(thread.getStackTrace()).contains(MccProjectManager.class.getName())) {
                newest = Math.max(newest, thread.getId());
                // keep is exclusive: only ids below it are interrupted, so passing the newest id
                // leaves that thread running.
                if (thread.getId() < keep) thread.interrupt();
            }
        }
        return newest;
    }

    private void startServer(String... packages) throws Exception {
        folder = tmp.newFolder();
        StringBuilder list = new StringBuilder();
        for (String p : packages) {
            String name = p.split(" ")[0];
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, name)))) {
                zip.putNextEntry(new ZipEntry("index.js"));
                // The unpacked index.js holds the package string itself, so a test can read which
                // package was installed.
                zip.write(p.getBytes());
            }
            // Each line repeats the package, then " 0 ", then the hint text that the dialog test
            // expects to see.
            list.append(p).append(" 0 Hints of ").append(p).append('\n');
        }
        Files.write(new File(folder, "packages.txt").toPath(), list.toString().getBytes());
        server = UpdateServer.start(folder, 0);
        // From here on, the update code resolves its server to this instance.
        System.setProperty(MCCUpdateBuilder.SERVER_PROPERTY, server.url());
    }

    @After
    public void stop() {
        System.setProperty(MCCUpdateBuilder.SERVER_PROPERTY, property);
        if (server != null) server.stop();
    }

    private final MCCInstallCallback callback = new MCCInstallCallback() {
        public void downloadProgress(long current, long total) { }
        public void downloadFail(UpdateLocalInfo local) { calls.add("downloadFail"); }
        // When isInstall is false the entry gets a " not installed" suffix, which separates a
        // finished download from a real install.
        public void installComplete(UpdateLocalInfo local) { calls.add("installComplete " + local.getNewVersion() + (local.isInstall() ? "" : " not installed")); }
        public void stopInstall(UpdateLocalInfo local) { calls.add("stopInstall"); }
        // Records the info object itself, not a string, so the native test can read its local
        // path.
        public void installNative(UpdateLocalInfo local) { calls.add(local); }
    };

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            return ""; // not copied or unpacked yet
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The default limit is 10 s.
        await(done, 10_000);
    }

    private static void await(BooleanSupplier done, long millis) throws InterruptedException {
        // Polls every 20 ms and idles the main looper each round, so work posted to the main
        // thread can run; the assertion fails once the deadline passes.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void appStartInstallsASilentPatchThatTheNextStartShows() throws Exception {
        Pages.start();
        // The inner call interrupts nothing, since no id is below Long.MIN_VALUE, and returns the
        // newest update thread's id; the outer call then stops all older ones and keeps that
        // newest thread.
        stopUpdateThreads(stopUpdateThreads(Long.MIN_VALUE));
        // The server starts after the app, and the kept thread checks only after 10 s, which is
        // why the wait allows 30 s.
        startServer("p.zip 1.0.1 2 1");
        File patched = new File(FileCache.getWeexFilePath(app, MccProjectConfig.getAppId()), "index.js");
        await(() -> "p.zip 1.0.1 2 1".equals(read(patched)), 30_000);
        // The next page start loads the patched bundle from local storage.
        assertEquals("storage://" + patched.getPath(), Pages.open().getBundleUrl());
    }

    @Test
    public void packageChangedAfterTheCheckFailsTheMd5() throws Exception {
        UpdateModule module = serve("p.zip 1.0.1 2 1");
        CountDownLatch hold = new CountDownLatch(1); // keeps the download thread until the package changed
        // A blocking job is queued on the download executor before the check, so the real download
        // waits on it.
        MccDownloadExecutor.getInstance().addDownloadFile(false, server.url() + "/files/none", 0, tmp.newFile().getPath(), new FileCallback() {
            public void beforeDownload() { try { hold.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { } }
            public void onStart() { }
            public void onSuccess(Response response) { }
            public boolean onError(int errorCode, int errorCount, Exception e) { return false; }
            public void downloadProgress(long currentSize, long totalSize) { }
        });
        module.checkVersion(null, callback);
        await(() -> new UpdateLocalDao(app).getUpdateModuleByNewVersion("1.0.1") != null); // the check's answer is handled
        // The served zip is rewritten after the check has recorded the package, so the downloaded
        // bytes no longer match what the check reported.
        Files.write(new File(folder, "p.zip").toPath(), "changed".getBytes());
        hold.countDown();
        await(() -> !calls.isEmpty());
        assertEquals("downloadFail", calls.get(0));
        // Nothing is unpacked after a failed download.
        assertFalse(index.exists());
    }

    @Test
    public void patchCutOffInsideItsFileIsNotReportedAsInstalled() throws Exception {
        UpdateModule module = serve("p.zip 1.0.1 2 1");
        File zip = new File(folder, "p.zip");
        Files.write(zip.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), 40)); // header of index.js and 2 bytes
        module.checkVersion(null, callback);
        await(() -> !calls.isEmpty());
        // The cut-off zip still downloads, but the callback reports it as not installed.
        assertEquals("installComplete 1.0.1 not installed", calls.get(0));
    }

    @Test
    public void notifyUpdateOpensTheDialogThatDownloadsAndClosesOnInstall() throws Exception {
        serve("p.zip 1.0.1 1 1").checkVersion(null, callback);
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda store the intent it found.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Builds the dialog activity from the intent the update code started.
        CheckVersionDialog dialog = Robolectric.buildActivity(CheckVersionDialog.class, started[0]).setup().get();
        assertEquals("Hints of p.zip 1.0.1 1 1", ((TextView) dialog.findViewById(R.id.update_content_tv)).getText().toString());
        dialog.findViewById(R.id.update_confirm_btn).performClick();
        await(dialog::isFinishing);
        // The progress bar reads 100 when the dialog closes after the install.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.update_progress_pb)).getProgress());
        assertEquals("installComplete 1.0.1", calls.get(0));
    }

    @Test
    public void nextStartPatchWaitsForInstallUpgradePackage() throws Exception {
        // With completeTrigger 0 the package downloads but is not unpacked, and the callback
        // receives stopInstall.
        serve("p.zip 1.0.1 2 0").checkVersion(null, callback);
        await(() -> !calls.isEmpty());
        assertEquals("stopInstall", calls.get(0));
        assertFalse(index.exists());
        // The first call installs the waiting 1.0.1 and creates index.js; the second finds nothing
        // left and returns null.
        assertEquals("1.0.1", MCCUpdateManager.installUpgradePackage(app).getNewVersion());
        assertTrue(index.exists());
        assertNull(MCCUpdateManager.installUpgradePackage(app));
    }

    @Test
    public void nativePackageIsHandedToTheInstaller() throws Exception {
        serve("a.apk 1.0.1 2 1").checkVersion(null, callback);
        await(() -> !calls.isEmpty());
        // An apk is not unpacked; it is handed to the system installer through a content URI.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.aldemex.vanLifes.dis.mcc.update.provider", intent.getData().getAuthority());
        assertTrue(new File(((UpdateLocalInfo) calls.get(0)).getLocalPath()).exists());
    }

    @Test
    public void onlyCheckVersionAndVersionListAnswerWhatTheServerHolds() throws Exception {
        serve("p.zip 1.0.1 2 1", "a.apk 1.0.2 1 0");
        MCCUpdateManager.onlyCheckVersion(app, MCCUpdateBuilder.getBuilder().build(), info -> calls.add(info));
        MCCUpdateManager.getVersionInfoList("{\"version\":\"1.0.0\"}", new Callback() {
            public void onSuccess(String response) { calls.add(response); }
            public void onError(Exception e) { calls.add(e); }
        });
        await(() -> calls.size() == 2);
        UpdateServerInfo info = (UpdateServerInfo) calls.get(calls.get(0) instanceof String ? 1 : 0);
        assertEquals("1.0.2", info.getVersion());
        assertEquals(MCCUpdateUtils.getFileMD5(new File(folder, "a.apk")), info.getPkgMD5());
        String list = (String) calls.get(calls.get(0) instanceof String ? 0 : 1);
        // The list puts the newer version before the older one.
        assertTrue(list.indexOf("\"1.0.2\"") < list.indexOf("\"1.0.1\""));
        calls.clear();
        // At 1.0.2 nothing on the server is newer, so the callback gets null, recorded as "null".
        MCCUpdateBuilder.getBuilder().setAppVersion("1.0.2");
        MCCUpdateManager.onlyCheckVersion(app, MCCUpdateBuilder.getBuilder().build(), info2 -> calls.add(String.valueOf(info2)));
        await(() -> !calls.isEmpty());
        assertEquals("null", calls.get(0));
    }

    @Test
    public void compareVersionRules() {
        // Parts compare as numbers, so 10 beats 9; missing parts count as zero, so "1.0" equals
        // "1.0.0"; null ranks below any version.
        assertTrue(MCCUpdateUtils.compareVersion("1.2.10", "1.2.9") > 0);
        assertTrue(MCCUpdateUtils.compareVersion("1.0.1", "1.1") < 0);
        assertEquals(0, MCCUpdateUtils.compareVersion("1.0", "1.0.0"));
        assertTrue(MCCUpdateUtils.compareVersion(null, "0.0.1") < 0);
        assertTrue(MCCUpdateUtils.compareVersion("0.0.1", null) > 0);
        assertEquals(0, MCCUpdateUtils.compareVersion(null, null));
    }

    @Test
    public void parseUpdateIgnoresAFailedRequestAndMalformedJson() {
        IUpdatePrompter prompter = new IUpdatePrompter() {
            public void update(UpdateServerInfo updateInfo) { calls.add("update"); }
            public void ignore() { calls.add("ignore"); }
        };
        // A failed request is ignored even with valid JSON, and cut-off JSON is ignored too; only
        // the third call reaches update.
        UpdateTools.parseUpdate(false, "{\"data\":{\"isUpdated\":true}}", prompter);
        UpdateTools.parseUpdate(true, "{\"data\":{\"isUpdated\":", prompter);
        UpdateTools.parseUpdate(true, "{\"data\":{\"isUpdated\":true}}", prompter);
        assertEquals("[ignore, ignore, update]", calls.toString());
    }

    @Test
    public void installableIsDownloadedAndNotInstalledNewestFirst() {
        UpdateLocalDao dao = new UpdateLocalDao(app);
        // Each row is version, download status and installed flag; only 1.0.2 and 1.0.10 have
        // status 2 and are not installed.
        Object[][] rows = {{"1.0.2", 2, false}, {"1.0.10", 2, false}, {"1.0.11", 2, true}, {"1.0.12", 1, false}};
        for (Object[] row : rows) {
            UpdateLocalInfo info = new UpdateLocalInfo();
            info.setNewVersion((String) row[0]);
            info.setDownloadStatus((Integer) row[1]);
            info.setIsInstall((Boolean) row[2]);
            dao.insertOrUpdate(info);
        }
        assertEquals(2, dao.queryInstallableInfo().size());
        // 1.0.10 wins over 1.0.2 because versions compare by number, not as text.
        assertEquals("1.0.10", UpdateTools.getLastVersionInstallable(app).getNewVersion());
    }
}
