/*
 * Tests call the "phone" module on a page from Pages.open() and check what Robolectric recorded:
 * the next activity the application started and the latest toast. Each assertion reads the intent
 * right after the call, so the module must start the activity before the call returns.
 */
package org.solmera.plugin.system;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.aldemex.testing.Answers;
import com.aldemex.testing.Pages;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallSmsModuleTest {

    @Test
    public void callOpensTheDialerWithTheNumber() {
        // The number is passed as a plain string and must come back as the tel: URI unchanged.
        Pages.open().callModuleMethod("phone", "call", "10086");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
    }

    @Test
    public void sendSmsOpensMessagingWithRecipientsAndBody() {
        Answers answers = new Answers();
        // The recipients mix an ASCII comma and a full-width comma; the expected "smsto:1;2;3"
        // shows that both are split on and the parts are rejoined with semicolons.
        Pages.open().callModuleMethod("phone", "sendSMS", "{\"phoneNum\":\"1,2，3\",\"content\":\"hi\"}", answers);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:1;2;3", intent.getDataString());
        assertEquals("hi", intent.getStringExtra("sms_body"));
        assertEquals(0, ((JSONObject) answers.last()).getIntValue("ret"));
    }

    @Test
    public void sendSmsWithoutMessagingAppAnswersFailureAndToasts() {
        // With checkActivities(true), startActivity fails when no activity resolves the intent,
        // which stands for a device without a messaging app; the answer's ret then becomes 1
        // instead of 0.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WXSDKInstance page = Pages.open();
        Answers answers = new Answers();
        page.callModuleMethod("phone", "sendSMS", "{\"phoneNum\":\"1\",\"content\":\"hi\"}", answers);
        assertEquals(1, ((JSONObject) answers.last()).getIntValue("ret"));
        assertEquals("找不到适合的程序执行此操作!", ShadowToast.getTextOfLatestToast());
    }
}
