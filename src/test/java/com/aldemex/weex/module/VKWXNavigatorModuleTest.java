/*
 * Follows a push from the start page and a pop of two pages from the page it opened. Robolectric
 * starts no activity by itself, so the test builds the second activity from the pushed intent and
 * hands each result back with Pages.returnResult.
 */
package com.aldemex.weex.module;

import android.app.Activity;
import android.content.Intent;

import com.aldemex.testing.Pages;
import com.aldemex.weex.activity.WXBaseActivity;
import com.aldemex.weex.activity.WXPageActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VKWXNavigatorModuleTest {

    @Test
    public void pushOpensASecondPageAndPopClosesTwoPages() {
        WXSDKInstance first = Pages.open();
        // The url is relative and "common" is itself a JSON string; both are checked on the
        // started intent below.
        first.callModuleMethod("navigator", "push", "{\"url\":\"index.js\",\"common\":\"{\\\"a\\\":1}\"}");
        IntentForResult opened = shadowOf(Pages.activity(first)).getNextStartedActivityForResult();
        assertEquals(WXBaseActivity.WEEX_INSIDE_REQUEST_CODE, opened.requestCode);
        assertEquals("assets://assets/dist/index.js", opened.intent.getDataString());
        assertEquals("{\"a\":1}", opened.intent.getStringExtra("COMMON_PARAMS_KEY"));

        // An OK result without data must not close the first page.
        Pages.returnResult(first, opened.requestCode, Activity.RESULT_OK, null); // a page left with OK but no data
        assertFalse(Pages.activity(first).isFinishing());
        Activity second = Robolectric.buildActivity(WXPageActivity.class, opened.intent).setup().get();
        // Popping two pages finishes this page at once; the first page closes only once this
        // page's result reaches it.
        Pages.page(second).callModuleMethod("navigator", "pop", "{\"count\":2}");
        assertTrue(second.isFinishing());
        assertFalse(Pages.activity(first).isFinishing());
        Intent result = shadowOf(second).getResultIntent();
        Pages.returnResult(first, opened.requestCode, shadowOf(second).getResultCode(), result);
        // The first page finishes on receiving that result and sets RESULT_CANCELED as its own
        // result.
        assertTrue(Pages.activity(first).isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(Pages.activity(first)).getResultCode());
    }
}
