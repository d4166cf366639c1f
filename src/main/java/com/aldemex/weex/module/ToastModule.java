/*
 * Shows toast and dialog messages from Weex JavaScript, where MccProjectManager registers this
 * module as "toast". Each message method first closes any open dialog through clear. It then
 * passes the text, a dialog type code and a display time to display, which shows it through the
 * hosting WXBaseActivity. When the instance's context is any other kind of object, a plain short
 * Toast is shown instead and the type and time are dropped.
 */
package com.aldemex.weex.module;

import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.aldemex.weex.activity.WXBaseActivity;

public class ToastModule extends WXModule {

    /**
     * 输出log
     *
     * @param msg 信息
     */
    @JSMethod(uiThread = true)
    public void outlog(String msg) {
        // A null message is logged as a fixed placeholder text, so the logger never receives null.
        String msgInfo = msg;
        if (msg == null) {
            msgInfo = "msg is null";
        }
        Logger.t("weex_dubug").i(msgInfo);
    }

    @JSMethod(uiThread = true)
    public void showToastMessage(String msg) {
        // A null message is shown as empty text.
        Toast.makeText(mWXSDKInstance.getContext(), msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * message 通用提示消息（默认2秒后自动消失）
     *
     * @param msg         信息
     * @param displayTime 显示时间
     */
    @JSMethod(uiThread = true)
    public void showMessage(String msg, Float displayTime) {
        // Closing the current dialog first lets a new message replace one that is still showing.
        clear();
        // Type code 0 marks a general message; the codes used are 0 general, 1 alert, 2 success, 3
        // error and 4 loading.
        display(msg, 0, initDisplayTime(displayTime));
    }

    /**
     * loading message 请求中弹窗加载状态
     *
     * @param msg 信息
     */
    @JSMethod(uiThread = true)
    public void showLoadingMessage(String msg) {
        clear();
        // Loading uses a fixed display time of 30 rather than a caller value; close or any later
        // message call clears it.
        display(msg, 4, 30);
    }

    /**
     * success message 成功提示消息
     *
     * @param msg         信息
     * @param displayTime 显示时间
     */
    @JSMethod(uiThread = true)
    public void showSuccessMessage(String msg, Float displayTime) {
        clear();
        display(msg, 2, initDisplayTime(displayTime));
    }

    /**
     * error message 错误提示消息
     *
     * @param msg         信息
     * @param displayTime 显示时间
     */
    @JSMethod(uiThread = true)
    public void showErrorMessage(String msg, Float displayTime) {
        clear();
        display(msg, 3, initDisplayTime(displayTime));
    }

    /**
     * alert message 中断提示消息
     *
     * @param msg         信息
     * @param displayTime 显示时间
     */
    @JSMethod(uiThread = true)
    public void showAlertMessage(String msg, Float displayTime) {
        clear();
        display(msg, 1, initDisplayTime(displayTime));
    }

    @JSMethod(uiThread = true)
    public void close() {
        clear();
    }

    private void display(String msg, int dialogType, float displayTime) {
        // Only a WXBaseActivity context can host the dialog; any exception from openToastDialog is
        // printed and swallowed, so the JS call does not throw.
        if (mWXSDKInstance.getContext() instanceof WXBaseActivity) {
            try {
                ((WXBaseActivity) mWXSDKInstance.getContext())
                        .openToastDialog(msg, dialogType, displayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(mWXSDKInstance.getContext(), msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void clear() {
        // With any other context nothing is closed, because the fallback is a plain Toast.
        if (mWXSDKInstance.getContext() instanceof WXBaseActivity) {
            ((WXBaseActivity) mWXSDKInstance.getContext()).closeToastDialog("H5");
        }
    }

    private float initDisplayTime(Float displayTime) {
        // Null or zero falls back to 2; e.g. null gives 2, 0 gives 2 and 3.5 stays 3.5, while a
        // negative value passes through unchanged.
        return displayTime == null || displayTime == 0 ? 2 : displayTime;
    }
}
