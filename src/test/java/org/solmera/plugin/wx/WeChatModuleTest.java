/*
 * Tests run the "wechatModule" on one page per test instance. Before each test, app id "wx1" is
 * registered and a generated 300x200 PNG is served from a local HTTP server on a free port. Each
 * request to WeChat is read back from the intent the SDK starts. WeChat's replies are simulated by
 * sending through the SDK's channel from a context posing as the WeChat package; that starts the
 * app's WXEntryActivity, which must deliver the reply to the callback of the matching share or
 * login. Image downloads finish off the main thread, so waitFor polls while idling the main
 * looper.
 */
package org.solmera.plugin.wx;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.aldemex.testing.Answers;
import com.aldemex.testing.Pages;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.solmera.plugin.wx.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics gives real PNG encoding and decoding, which the thumbnail-size and image-width
 * assertions rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WXSDKInstance page = Pages.open();
    private Object registered;
    private HttpServer server;
    private String served;

    @Before
    public void registerAppAndServeAnImage() throws Exception {
        // The answer to registerApp is kept for the first test, which expects true.
        registered = call("registerApp", "{\"appId\":\"wx1\",\"appSecret\":\"s\"}");
        byte[] image = png(300, 200);
        // Port 0 lets the system pick a free port, and served is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        served = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Appends a fresh Answers as the last argument and returns its last answer. This sees only
     * answers given during the call; later ones are read through sentToWeChat or a caller-held
     * Answers.
     */
    private Object call(String method, Object... args) {
        Answers answers = new Answers();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = answers;
        page.callModuleMethod("wechatModule", method, all);
        return answers.last();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 5 seconds, idling the main looper between 20 ms sleeps so background
        // work can post its results. On timeout it returns quietly and leaves the failure to the
        // caller's next assertion.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The request the SDK started WeChat with. */
    private Bundle sentToWeChat() throws InterruptedException {
        Intent[] sent = new Intent[1];
        // The lambda cannot assign a local, so the polled intent is kept in a one-element array.
        waitFor(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent[0].getComponent().getClassName());
        return sent[0].getExtras();
    }

    /** WeChat answers: its SDK channel starts <application id>.wxapi.WXEntryActivity with the response. */
    private void answerAsWeChat(BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=wx1";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // A wrapper reporting the WeChat package as its own, so the channel sends the reply as if
        // from WeChat.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // With checkActivities(true) the send succeeds only if the target activity resolves, which
        // the assertTrue below checks.
        shadowOf(app).checkActivities(true);
        assertTrue(MMessageActV2.send(weChat, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent is then run through the test's own WXEntryActivity. isFinishing after setup
        // shows that the activity handled the reply and closed itself.
        assertEquals("com.aldemex.vanLifes.dis.wxapi.WXEntryActivity", intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB bitmap compressed at quality 100; only its dimensions are checked later.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap decode(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void registerAndChecksWithoutWeChat() {
        assertEquals(true, registered);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Without WeChat installed the checks answer false, or 0 for the version, while the
        // install URL is still answered.
        assertEquals(false, call("isWXAppInstalled"));
        assertEquals(false, call("isWXAppSupportApi"));
        assertEquals(0, call("getApiVersion"));
        assertEquals(false, call("openWXApp"));
        assertEquals("https://sj.qq.com/myapp/detail.htm?apkName=com.tencent.mm", call("getWXAppInstallUrl"));
    }

    @Test
    public void checksWithWeChatInstalled() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        // This meta-data value is what getApiVersion must report. The launcher activity with a
        // MAIN/LAUNCHER filter is what openWXApp starts.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        shadowOf(app.getPackageManager()).installPackage(weChat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        assertEquals(true, call("isWXAppInstalled"));
        assertEquals(0x27000D00, call("getApiVersion"));
        assertEquals(true, call("isWXAppSupportApi"));
        assertEquals(true, call("openWXApp"));
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void shareTextSendsTextRequestAndNothingWhenEmpty() throws Exception {
        // Empty text starts nothing; non-empty text is sent with its scene unchanged.
        call("shareTextContent", "{\"text\":\"\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        call("shareTextContent", "{\"text\":\"hello\",\"scene\":1}");
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(1, req.scene);
    }

    @Test
    public void shareLinkSendsPageWithDownloadedThumbnailOrWithoutIt() throws Exception {
        String link = "{\"title\":\"T\",\"wedpageUrl\":\"https://example.org/page\",\"thumbImg\":\"" + served;
        call("shareLinkContent", link + "/image.png\"}");
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
        assertEquals("https://example.org/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        Bitmap thumb = decode(req.message.thumbData);
        // The 300x200 served image comes back as a 150x150 thumbnail.
        assertEquals("150x150", thumb.getWidth() + "x" + thumb.getHeight());

        // The missing path gets a 404; the link is still shared, just without thumbData.
        call("shareLinkContent", link + "/missing.png\"}");
        assertNull(new SendMessageToWX.Req(sentToWeChat()).message.thumbData);
    }

    @Test
    public void shareImageSendsTheImageOrSaysItCannotLoadIt() throws Exception {
        call("shareImageContent", "{\"image\":\"" + served + "/image.png\"}");
        WXImageObject image = (WXImageObject) new SendMessageToWX.Req(sentToWeChat()).message.mediaObject;
        assertEquals(300, decode(image.imageData).getWidth());

        call("shareImageContent", "{\"image\":\"" + served + "/missing.png\"}");
        // A failed image download shows a toast instead of starting WeChat, so the test waits for
        // that toast.
        waitFor(() -> "图片加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachShareIsSentWithItsOwnContentAndItsCallbackAnsweredOnce() throws Exception {
        // Replies 404 after 300 ms, so the second share's thumbnail attempt ends well after the
        // first share's.
        server.createContext("/slow.png", exchange -> {
            try { Thread.sleep(300); } catch (InterruptedException ignored) { }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        String link = "{\"wedpageUrl\":\"https://example.org/page\",\"title\":\"";
        Answers first = new Answers();
        // The first share keeps its own Answers so its answers can be counted. Its thumbImg has no
        // host, while the second share's points at the slow path.
        page.callModuleMethod("wechatModule", "shareLinkContent", link + "T1\",\"thumbImg\":\"/missing.png\"}", first);
        call("shareLinkContent", link + "T2\",\"thumbImg\":\"" + served + "/slow.png\"}"); // before the first thumbnail is loaded
        // each read before the next send: the SDK sends through a PendingIntent whose extras the next send replaces
        assertEquals("T1", new SendMessageToWX.Req(sentToWeChat()).message.title);
        assertEquals("T2", new SendMessageToWX.Req(sentToWeChat()).message.title);
        answerAsWeChat(new SendMessageToWX.Resp()); // to T1
        answerAsWeChat(new SendMessageToWX.Resp()); // to T2
        // Two replies were delivered, and the first share was answered exactly once, so the second
        // reply did not reach the first callback again.
        assertEquals(1, first.values.size());
    }

    @Test
    public void loginSendsAuthRequestAndWeChatAnswerReachesCallback() throws Exception {
        Answers login = new Answers();
        page.callModuleMethod("wechatModule", "login", "{\"scope\":\"snsapi_userinfo\",\"state\":\"s1\"}", login);
        // The scope and state from the arguments must appear unchanged in the SendAuth request.
        SendAuth.Req req = new SendAuth.Req(sentToWeChat());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("s1", req.state);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE";
        resp.state = "s1";
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        answerAsWeChat(resp);
        // The login callback receives the reply's code and state. ERR_OK gives the success message
        // and res true.
        WeChatAuthInfo info = (WeChatAuthInfo) login.last();
        assertEquals("CODE", info.code);
        assertEquals("s1", info.state);
        assertEquals("发送成功", info.errMsg);
        assertTrue(info.res);
    }

    @Test
    public void cancelledShareAnswersResFalse() throws Exception {
        Answers share = new Answers();
        page.callModuleMethod("wechatModule", "shareTextContent", "{\"text\":\"hi\"}", share);
        sentToWeChat();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answerAsWeChat(resp);
        WeChatAuthInfo info = (WeChatAuthInfo) share.last();
        // A cancelled share keeps WeChat's error code, gets the cancel message and res false.
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, info.errCode);
        assertEquals("发送取消", info.errMsg);
        assertFalse(info.res);
    }
}
