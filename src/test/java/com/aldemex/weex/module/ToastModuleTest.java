/*
 * Drives the page's "toast" module through Weex module calls and checks the dialogs, the log line
 * and the plain toast it produces. Each test opens the app with Pages.open, calls module methods
 * by name, then reads the latest dialog Robolectric recorded. It advances the main looper's clock
 * to see exactly when a dialog closes.
 */
package com.aldemex.weex.module;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.testing.Pages;
import com.aldemex.weex.shell.R;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToastModuleTest {

    @Test
    public void eachTypeOpensItsDialogThatClosesItself() {
        WXSDKInstance page = Pages.open();
        String[] methods = {"showMessage", "showAlertMessage", "showSuccessMessage", "showErrorMessage", "showLoadingMessage"};
        Set<Integer> icons = new HashSet<>();
        for (int type = 0; type < 5; type++) {
            // The loading method takes only its text; the others take text and a duration of 1,
            // which the timing below treats as seconds.
            page.callModuleMethod("toast", methods[type], type == 4 ? new Object[]{"m4"} : new Object[]{"m" + type, 1});
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("m" + type, ((TextView) dialog.findViewById(R.id.wx_pro_base_toast_message)).getText().toString());
            ImageView icon = dialog.findViewById(R.id.wx_pro_base_toast_icon);
            // Only a visible icon is counted, and the set keeps distinct resource ids.
            if (icon.getVisibility() == View.VISIBLE) {
                icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            assertEquals(type == 4, dialog.findViewById(R.id.wx_pro_base_toast_loading).getVisibility() == View.VISIBLE);
            // loading stays 30 s, the others the 1 s asked
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(type == 4 ? 29_000 : 900));
            // Just short of the limit (29 s for loading, 0.9 s for the others) the dialog must
            // still be showing.
            assertTrue(dialog.isShowing());
            // One more second passes the limit: 0.9 + 1 = 1.9 s against 1 s, and 29 + 1 = 30 s for
            // loading.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(dialog.isShowing());
        }
        // Five types yield three distinct icon resources, so each of these three types shows an
        // icon of its own.
        assertEquals(3, icons.size()); // alert, success, error
    }

    @Test
    public void closeClosesTheDialogAlsoOneThatReplacedAnother() {
        WXSDKInstance page = Pages.open();
        page.callModuleMethod("toast", "showLoadingMessage", "wait");
        page.callModuleMethod("toast", "close");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A message meant to stay 5 s is shown first, then replaced by a loading dialog.
        page.callModuleMethod("toast", "showMessage", "保存成功", 5);
        page.callModuleMethod("toast", "showLoadingMessage", "加载中");
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second later, close must dismiss the loading dialog that replaced the message.
        page.callModuleMethod("toast", "close");
        assertFalse(loading.isShowing());
    }

    @Test
    public void outlogWritesThePageTextToTheLog() {
        Pages.open().callModuleMethod("toast", "outlog", "page log: cart=3");
        // The tag is matched with endsWith, so any prefix the module puts before "weex_dubug"
        // still matches.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.endsWith("weex_dubug") && log.msg.contains("page log: cart=3")));
    }

    @Test
    public void outsideAWeexPageAPlainToast() {
        // A bare Activity rather than a Weex page activity, so the module has no page to show its
        // dialog in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new WXSDKInstance(activity).callModuleMethod("toast", "showErrorMessage", "plain", 3);
        assertEquals("plain", ShadowToast.getTextOfLatestToast());
        // Outside a page the module shows only a toast and never opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
