/*
 * Base activity for Weex pages that does two things. First, it keeps at most one custom toast
 * dialog, closing it whenever a new one opens, the page pauses, finishes or is destroyed. Second,
 * it collects values in backResult and returns them to the caller as an OK result. Pages started
 * with WEEX_INSIDE_REQUEST_CODE can pass a CLOSE_PAGE_COUNT back. Each receiving page decrements
 * that count, forwards the remaining values and finishes, so several stacked pages close in one
 * step.
 */
package com.aldemex.weex.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.aldemex.weex.dialog.ToastCustomDialog;
import com.aldemex.weex.dialog.ToastCustomUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class WXBaseActivity extends Activity {

    /**
     * The request code that jumpToActivity uses when a WXBaseActivity opens another page; only
     * results with this code are chained.
     */
    public static final int WEEX_INSIDE_REQUEST_CODE = 0x03E3;
    /**
     * Extra key holding how many pages still need to close.
     */
    public static final String WEEX_INSIDE_CLOSE_PAGE_COUNT = "CLOSE_PAGE_COUNT";
    private ToastCustomDialog toastDialog;

    /**
     * 打开自定义吐司的Dialog
     * @param msg 吐司信息
     * @param displayTime 显示时间
     * @param toastType 吐司类型
     */
    public void openToastDialog(final String msg, final int toastType, float displayTime) {
        // Any toast already showing is cancelled first, so only one is visible.
        closeToastDialog("openToastDialog");
        toastDialog = ToastCustomUtils.showCustomToast(this, msg, toastType, displayTime);
        toastDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The identity check keeps a cancel of an older dialog from clearing a newer one
                // stored in the field.
                if (toastDialog == dialog) {
                    toastDialog = null;
                }
            }
        });
    }

    /**
     * 关闭自定义吐司的Dialog
     */
    public void closeToastDialog(String type) {
        if (toastDialog != null) {
            toastDialog.cancel();
            toastDialog = null;
        }
    }

    @Override
    protected void onPause() {
        closeToastDialog("onPause");
        super.onPause();
    }

    @Override
    public void finish() {
        closeToastDialog("finish");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        closeToastDialog("onDestroy");
        super.onDestroy();
    }


    private Map<String, Object> backResult;

    /**
     * A repeated key overwrites the earlier value.
     */
    public void setBackResult(String key, Object value) {
        if (backResult == null) {
            backResult = new HashMap<>(1);
        }
        backResult.put(key, value);
    }

    /**
     * Does nothing when nothing was set. Only String, Integer, Boolean, Double and BigDecimal
     * values are copied; BigDecimal is sent as a double, and nulls and any other type are dropped.
     */
    public void setResultData() {
        if (backResult != null && backResult.size() > 0) {
            Intent intent = new Intent();
            Set<String> keys = backResult.keySet();
            for (String key : keys) {
                Object object = backResult.get(key);
                if (object != null) {
                    if (object instanceof String) {
                        intent.putExtra(key, (String) object);
                    } else if (object instanceof Integer) {
                        intent.putExtra(key, ((Integer) object).intValue());
                    } else if (object instanceof Boolean) {
                        intent.putExtra(key, ((Boolean) object).booleanValue());
                    } else if (object instanceof Double) {
                        intent.putExtra(key, ((Double) object).doubleValue());
                    } else if (object instanceof BigDecimal) {
                        intent.putExtra(key, ((BigDecimal) object).doubleValue());
                    }
                }
            }
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unless a close count is present, incoming extras are only stored in backResult for a
        // later setResultData call.
        if (requestCode == WEEX_INSIDE_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            Set<String> keys = bundle.keySet();
            int closeCount = 0;
            for (String key : keys) {
                if (backResult == null) {
                    backResult = new HashMap<>(keys.size());
                }
                if (WEEX_INSIDE_CLOSE_PAGE_COUNT.equals(key)) {
                    closeCount = bundle.getInt(key);
                    // Example: receiving 3 stores 2 and finishes, the parent receives 2, stores 1
                    // and finishes, and the next page receives 1 and finishes without setting a
                    // result.
                    if (closeCount > 1) {
                        backResult.put(key, closeCount - 1);
                    }
                } else {
                    backResult.put(key, bundle.get(key));
                }
            }
            // A count of 0 or an absent count leaves this page open.
            if (closeCount > 0) {
                if (closeCount > 1) {
                    setResultData();
                }
                finish();
            }
        }
    }
}
