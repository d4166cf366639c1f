/*
 * A Weex module, exposed to JavaScript as "jpush", that sets or deletes a push alias and hands
 * stored notifications to page callbacks. JavaScript callbacks are kept in a SparseArray keyed by
 * request codes. A local broadcast receiver registered at construction reacts to three actions: it
 * drains notification rows from PushDao, or it reports an alias result. Notification callbacks are
 * kept alive and fire once for each drained row, while an alias callback is removed after one
 * call; the receiver is unregistered when the hosting activity is destroyed.
 */
package org.solmera.plugin.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.socks.library.KLog;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.List;

import org.solmera.plugin.jpush.db.PushDao;
import org.solmera.plugin.jpush.push.PushModel;

@WeexModule(name = "jpush")
public class VKWXJPushModule extends WXModule {

    private final int JS_CODE_SET_ALIAS = 101;
    private final int JS_CODE_DELETE_ALIAS = 102;
    private final int JS_CODE_NOTIFICATION_RECEIVE = 111;
    private final int JS_CODE_NOTIFICATION_OPEN = 112;
    private PushDao dao;

    private SparseArray<JSCallback> jsCallbackMap;
    private final int JPUSH_ALIAS_SEQUENCE = 9542;

    public VKWXJPushModule(){
        init();
    }

    private void init(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("OPEN_NOTIFICATION");
        intentFilter.addAction("RECEIVE_NOTIFICATION");
        intentFilter.addAction("CHANGE_ALIAS_RETURN");

        // Registration happens in the constructor, so the receiver stays live for the module's
        // life until onActivityDestroy unregisters it.
        LocalBroadcastManager.getInstance(WXEnvironment.getApplication())
                .registerReceiver(broadcastReceiver, intentFilter);
    }

    @JSMethod(uiThread = true)
    public void setAlias(String alias, JSCallback callback){
        // A null alias returns before the callback is stored, so that callback is never invoked.
        if (alias == null){
            return;
        }

        if (jsCallbackMap == null) {
            jsCallbackMap = new SparseArray<>(4);
        }

        if (callback != null) {
            // Only one pending callback is held per code, so a second setAlias before the result
            // arrives replaces the first.
            jsCallbackMap.put(JS_CODE_SET_ALIAS, callback);
        }
        Log.i("push_JIGUANG", "JPush 设置别名：" + alias);
        JPushInterface.setAlias(mWXSDKInstance.getContext().getApplicationContext(), JPUSH_ALIAS_SEQUENCE, alias);
    }

    @JSMethod(uiThread = true)
    public void deleteAlias(JSCallback callback){
        if (jsCallbackMap == null) {
            jsCallbackMap = new SparseArray<>(4);
        }

        if (callback != null) {
            jsCallbackMap.put(JS_CODE_DELETE_ALIAS, callback);
        }
        Log.i("push_JIGUANG", "JPush 取消别名");
        JPushInterface.deleteAlias(mWXSDKInstance.getContext().getApplicationContext(), JPUSH_ALIAS_SEQUENCE);
    }

    @JSMethod(uiThread = true)
    public void setOnNotificationReceiveListener(JSCallback callback){
        KLog.i("push_JIGUANG","JSMethod setOnNotificationReceiveListener");
        if (jsCallbackMap == null) {
            jsCallbackMap = new SparseArray<>(4);
        }
        jsCallbackMap.put(JS_CODE_NOTIFICATION_RECEIVE, callback);
        // Draining right after registration delivers notifications that were stored before the
        // page subscribed.
        receiveNotification();
    }

    @JSMethod(uiThread = true)
    public void setOnNotificationOpenListener(JSCallback callback){
        if (jsCallbackMap == null) {
            jsCallbackMap = new SparseArray<>(4);
        }
        jsCallbackMap.put(JS_CODE_NOTIFICATION_OPEN, callback);
        openNotification();
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("OPEN_NOTIFICATION".equals(intent.getAction())) {
                openNotification();
            } else if ("RECEIVE_NOTIFICATION".equals(intent.getAction())) {
                receiveNotification();
            } else if ("CHANGE_ALIAS_RETURN".equals(intent.getAction())){
                // Missing extras default to a delete and a failure, so a result broadcast without
                // extras reaches the delete-alias callback with res 2.
                boolean isClear = intent.getBooleanExtra("IS_CLEAR_ALIAS", true);
                boolean isSuccess = intent.getBooleanExtra("SET_ALIAS_RESULT", false);
                changeAlias(isClear, isSuccess);
            }
        }
    };

    private void openNotification() {
        if (dao == null) {
            dao = new PushDao(mWXSDKInstance.getContext().getApplicationContext());
        }

        // action type 2: opened notifications
        List<PushModel> data = dao.queryAllNotificationByActionType(2);
        // Rows are deleted before the callbacks run, so a row read here is not read again, even
        // when no callback is registered for its code.
        if (data != null) {
            dao.deleteAllNotificationByActionType(2);

            for (PushModel datum : data) {
                callback(false, JS_CODE_NOTIFICATION_OPEN, datum.getExtra());
            }
        }
    }

    private void receiveNotification() {
        if (dao == null) {
            dao = new PushDao(mWXSDKInstance.getContext().getApplicationContext());
        }

        // action type 1: received notifications
        List<PushModel> data = dao.queryAllNotificationByActionType(1);
        if (data != null) {
            dao.deleteAllNotificationByActionType(1);

            for (PushModel datum : data) {
                callback(false, JS_CODE_NOTIFICATION_RECEIVE, datum.getExtra());
            }
        }
    }

    private void changeAlias(boolean isClearAlias, boolean isSuccess){
        JSONObject jsonObject = new JSONObject();
        // res is 1 for success and 2 for failure, and isClearAlias picks whether the delete or the
        // set callback receives it.
        jsonObject.put("res", (isSuccess ? 1 : 2));
        callback(true, isClearAlias ? JS_CODE_DELETE_ALIAS : JS_CODE_SET_ALIAS, jsonObject);
    }

    private void callback(boolean isRemoveJS, int jsCode, Object back){
        // Nothing is sent when no callback map exists yet or the payload is null, for example a
        // row whose EXTRA column is null.
        if (jsCallbackMap != null && back != null) {
            JSCallback jsCallback = jsCallbackMap.get(jsCode);
            if (jsCallback != null) {
                // invoke() suits the one-shot alias results, so the entry is removed first;
                // invokeAndKeepAlive lets notification callbacks fire again and again.
                if (isRemoveJS) {
                    jsCallbackMap.remove(jsCode);
                    jsCallback.invoke(back);
                } else {
                    jsCallback.invokeAndKeepAlive(back);
                }
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        LocalBroadcastManager.getInstance(WXEnvironment.getApplication())
                .unregisterReceiver(broadcastReceiver);
    }
}
