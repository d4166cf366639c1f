/*
 * Exposes the WeChat open SDK to Weex script as the module named "wechatModule": registering the
 * app, checking the installed client, sharing text, links and images, and starting login.
 * registerApp must run first, because it creates the IWXAPI that the other SDK calls use. Text
 * shares and login send their request at once, while link and image shares first load a picture
 * through DownloadAsyncTask and let onFeedback finish the message and send it. Replies to shares
 * and login are not read from the SDK here: each such call subscribes its script callback to the
 * static subject, and the next WeChatAuthInfo pushed into that subject answers it. The req and msg
 * fields hold the share being assembled and are rewritten by every share call.
 */
package org.solmera.plugin.wx;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.solmera.plugin.wx.net.DownloadAsyncTask;

@WeexModule(name = "wechatModule")
public class WeChatModule extends WXModule implements IFeedBack<Bitmap> {
    /**
     * Edge length in pixels of the square link thumbnail; every source image is scaled to exactly
     * 150 by 150, so its aspect ratio is not kept.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Prefixes of transaction ids; onFeedback tells link shares from image shares by searching the
     * id for these strings, so none may contain another.
     */
    private static final String TYPE_TRANSACTION_WEBPAGE = "webpage";
    private static final String TYPE_TRANSACTION_IMG = "img";
    private static final String TYPE_TRANSACTION_TEXT = "text";
    private static final String TAG = WeChatModule.class.getSimpleName();
    /**
     * Set by registerApp from the script's JSON; being static, the last registration made by any
     * instance wins.
     */
    public static String APP_ID = "";
    public static String APP_SECRET = "";
    private final boolean isDebug = false;
    /**
     * Shared by every module instance and created lazily by addObserver; nothing in this class
     * emits to it, so replies arrive only when something else calls onNext with a WeChatAuthInfo.
     */
    public static PublishSubject<WeChatAuthInfo> subject;
    /**
     * Null until registerApp creates it; isWXAppInstalled, isWXAppSupportApi, getApiVersion,
     * openWXApp, shareTextContent and login use it inside a try, so before registration they only
     * log the exception and never invoke their callback.
     */
    private IWXAPI api;
    private Context context;
    /**
     * Request and message of the share currently being assembled; onFeedback reads both to finish
     * and send it.
     */
    private SendMessageToWX.Req req;
    private WXMediaMessage msg;

    /**
     * Adds one subscriber per call; it takes the next emitted WeChatAuthInfo, the answer to its
     * call, and then leaves the subject.
     */
    private void addObserver(final JSCallback callback) {
        try {
            // Created on first use so that the subscription below always has a subject.
            if(subject == null){
                subject = PublishSubject.create();
            }
            // A PublishSubject delivers each item to every current subscriber, so one
            // WeChatAuthInfo answers every call still waiting, whatever kind of request each one
            // made.
            subject.subscribe(new Observer<WeChatAuthInfo>() {
                private Disposable disposable;

                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                }

                @Override
                public void onNext(WeChatAuthInfo tokenInfo) {
                    // Disposing before invoking detaches this subscriber, so later emissions
                    // cannot reach the same script callback again.
                    disposable.dispose();
                    callback.invoke(tokenInfo);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
        }catch (Exception e){
            // If subscribing throws, the callback is never invoked.
            e.printStackTrace();
        }
    }

    /**
     * Ignores the context field set by setContext and returns the Weex instance's context.
     */
    public Context getContext() {
        return mWXSDKInstance.getContext();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @JSMethod(uiThread = true)
    public Boolean registerApp(String param, JSCallback callback) {
        boolean isSuc = false;
        try {
            // Expects JSON with appId and appSecret; if parsing or API creation throws, isSuc
            // stays false.
            JSONObject jsonObject = JSONObject.parseObject(param);
            APP_ID = jsonObject.getString("appId");
            APP_SECRET = jsonObject.getString("appSecret");

            api = WXAPIFactory.createWXAPI(getContext(), APP_ID, isDebug);
            isSuc = api.registerApp(APP_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the script always hears back, with false on any failure; the same
        // value is returned to Java callers.
        callback.invoke(isSuc);
        return isSuc;
    }

    @JSMethod(uiThread = true)
    public boolean isWXAppInstalled(JSCallback callback) {
        boolean isWXAppInstalled = false;
        try {
            isWXAppInstalled = api.isWXAppInstalled();
            if (isWXAppInstalled) {
                callback.invoke(true);
            } else {
                // When the SDK reports no client, fall back to scanning every installed package
                // for this package name, compared without regard to case.
                List<PackageInfo> pinfo = getContext().getPackageManager().getInstalledPackages(0);
                if (pinfo != null) {
                    for (int i = 0; i < pinfo.size(); i++) {
                        String pn = pinfo.get(i).packageName;

                        if (pn.equalsIgnoreCase("com.tencent.mm")) {
                            isWXAppInstalled = true;
                            break;
                        }
                    }
                }
                // Invoked once with the scan's result; if the SDK call or the scan throws, the
                // callback is skipped and the value reached so far is returned.
                callback.invoke(isWXAppInstalled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWXAppInstalled;
    }

    @JSMethod(uiThread = true)
    public boolean isWXAppSupportApi(JSCallback callback) {
        boolean isWXAppSupportApi = false;
        try {
            // True when the client's reported API level is at or above this fixed threshold; an
            // exception yields false and no callback.
            isWXAppSupportApi = api.getWXAppSupportAPI() >= 0x22000001;
            callback.invoke(isWXAppSupportApi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWXAppSupportApi;
    }

    @JSMethod(uiThread = true)
    public int getApiVersion(JSCallback callback) {
        try {
            callback.invoke(api.getWXAppSupportAPI());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The version reaches script only through the callback; the Java return value is always 0.
        return 0;
    }

    @JSMethod(uiThread = true)
    public String getWXAppInstallUrl(JSCallback callback) {
        // Fixed download page address, passed to the callback and also returned.
        String url = "https://sj.qq.com/myapp/detail.htm?apkName=com.tencent.mm";
        try {
            callback.invoke(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @JSMethod(uiThread = true)
    public boolean openWXApp(JSCallback callback) {
        boolean isOpenSuccess = false;
        try {
            isOpenSuccess = api.openWXApp();
            callback.invoke(isOpenSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpenSuccess;
    }

    @JSMethod(uiThread = true)
    public String shareTextContent(String param, JSCallback callback) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(param);
            String text = jsonObject.getString("text");
            // getIntValue yields 0 when scene is absent, so such requests go to scene 0.
            int targetScene = jsonObject.getIntValue("scene");

            // Missing or empty text returns without sending or subscribing, so the script's
            // callback is never invoked.
            if (text == null || text.length() == 0) {
                return null;
            }

            // 初始化一个WXTextObject对象
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;

            req = new SendMessageToWX.Req();
            // The id is the type plus the current milliseconds, for example text1234 at 1234 ms,
            // so two shares of one type in the same millisecond get equal ids.
            req.transaction = buildTransaction(TYPE_TRANSACTION_TEXT);
            req.message = msg;
            req.scene = targetScene;
            api.sendReq(req);
            // The observer is added after sending; a PublishSubject delivers only items emitted
            // after subscription.
            addObserver(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JSMethod(uiThread = true)
    public String shareLinkContent(String param, JSCallback callback) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(param);
            int targetScene = jsonObject.getIntValue("scene");
            String title = jsonObject.getString("title");
            String thumbImg = jsonObject.getString("thumbImg");
            // The link is read from the key wedpageUrl exactly as spelled here; a payload that
            // uses any other key leaves webpageUrl null.
            String webpageUrl = jsonObject.getString("wedpageUrl");
            String description = jsonObject.getString("description");

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl =webpageUrl;
            // Passing the webpage to the constructor makes it the media object now, unlike the
            // image share, whose media object is set only after loading.
            msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            req = new SendMessageToWX.Req();

            req.transaction = buildTransaction(TYPE_TRANSACTION_WEBPAGE);
            req.message = msg;
            req.scene = targetScene;
            // No request is sent here; the thumbnail is attached and this request sent once the
            // download finishes (onFeedback), without thumbData if it fails.
            download(thumbImg);
            addObserver(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @JSMethod(uiThread = true)
    public String shareImageContent(String param, JSCallback callback) {

        try {
            JSONObject jsonObject = JSONObject.parseObject(param);
            int targetScene = jsonObject.getIntValue("scene");
            String title = jsonObject.getString("title");
            jsonObject.getString("thumbImg");
            String imageUrl = jsonObject.getString("image");
            String description = jsonObject.getString("description");

            // Shown before the load starts, since the request goes out only once the image has
            // arrived.
            Toast.makeText(getContext(), "图片加载加载中", Toast.LENGTH_SHORT).show();

            // No media object yet: onFeedback attaches the loaded image, and if loading fails
            // nothing is sent while this call's callback stays subscribed until the next emission.
            msg = new WXMediaMessage();
            msg.description = description;
            msg.title = title;
            req = new SendMessageToWX.Req();

            req.transaction = buildTransaction(TYPE_TRANSACTION_IMG);
            req.message = msg;
            req.scene = targetScene;
            // The image value may be a network URL or a local file path; DownloadAsyncTask chooses
            // how to load it.
            download(imageUrl);
            addObserver(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    @JSMethod(uiThread = true)
    public String login(String param,JSCallback callback) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(param);
            jsonObject.getString("title");
            String scope = jsonObject.getString("scope");
            String state = jsonObject.getString("state");

            // A local SendAuth.Req, so the req and msg fields used by the share calls are left
            // untouched.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = scope;
            req.state = state;
            api.sendReq(req);
            // The auth reply, like share replies, reaches script only through the shared subject.
            addObserver(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public void testPay(String url) {

    }

    @SuppressWarnings("unused")
    private void startPay(String res) {
        PayReq req;

        JSONObject json = JSONObject.parseObject(res);
        if (null != json) {
            req = new PayReq();
            req.appId = json.getString("appid");//应用ID
            req.partnerId = json.getString("partnerid");//商户号
            req.prepayId = json.getString("prepayid");//预支付交易会话ID
            req.nonceStr = json.getString("noncestr");//随机字符串
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            req.extData = "app data"; // optional
            Toast.makeText(getContext(), "正常调起支付", Toast.LENGTH_SHORT).show();
            api.sendReq(req);
        } else {
            Log.d("PAY_GET", "返回错误");
            Toast.makeText(getContext(), "返回错误", Toast.LENGTH_SHORT).show();
        }
    }

    private String buildTransaction(final String type) {
        // A null type gives only the millisecond count; otherwise the type is prefixed, and
        // onFeedback depends on that prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Loads the image for the request just built; its feedback puts that request and message back
     * before onFeedback, so a share started meanwhile does not replace them.
     */
    private void download(String url) {
        final SendMessageToWX.Req shareReq = req;
        final WXMediaMessage shareMsg = msg;
        // A new task per call; its callback runs on the main thread once loading ends.
        new DownloadAsyncTask(getContext(), new IFeedBack<Bitmap>() {
            @Override
            public void onFeedback(Bitmap bitmap) {
                req = shareReq;
                msg = shareMsg;
                // Called only after the fields are restored, so the outer onFeedback completes
                // this share's own message.
                WeChatModule.this.onFeedback(bitmap);
            }
        }).execute(url);
    }

    /**
     * Finishes the pending share from req and msg and sends it, choosing the branch by transaction
     * prefix: webpage1234 takes the first branch and img1234 the second.
     */
    @Override
    public void onFeedback(Bitmap bitmap) {
        if (req.transaction.contains(TYPE_TRANSACTION_WEBPAGE) && bitmap != null) {
            // Scaled to a fixed 150 by 150, so a 600 by 300 picture is squeezed into a square
            // thumbnail; image shares convert the full bitmap instead.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            bitmap.recycle();
            Log.e(TAG, bitmap.getByteCount() / 1024 + "  k");
        } else if (req.transaction.contains(TYPE_TRANSACTION_IMG)) {
            // A failed image load stops here without sending, because the message still has no
            // media object.
            if (bitmap == null) {
                Toast.makeText(getContext(), "图片加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e(TAG, bitmap.getByteCount() / 1024 + "  k");
            WXImageObject imgObj = new WXImageObject();
            imgObj.imageData = Util.bmpToByteArray(bitmap, true);
            msg.mediaObject = imgObj;
            bitmap.recycle();
        }
        // Reached for link shares with or without a thumbnail and for image shares that carry
        // image data.
        api.sendReq(req);
    }
}
