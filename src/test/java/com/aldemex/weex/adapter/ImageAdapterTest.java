/*
 * Checks the image adapter the Weex runtime holds once the app has started. Each URL form handed
 * to setImage must reach Glide's request as a rewritten model, and a placeholder under assets must
 * be found under either prefix form. Every case goes through load, which builds a view and a
 * strategy carrying the placeholder, then drains the main looper before the view is read.
 */
package com.aldemex.weex.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXImageStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest {

    /** Loads url into a new view through the adapter the app's start gave the Weex runtime. */
    private static ImageView load(String url, String placeHolder) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Gives the view a fixed 100 x 100 size before anything is loaded into it.
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        WXImageStrategy strategy = new WXImageStrategy();
        strategy.placeHolder = placeHolder;
        WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage(url, view, null, strategy);
        // Runs any work the adapter posted to the main looper, so the view's tag and drawable are
        // final when the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void urlFormsReachGlideAsRewritten() throws Exception {
        String[] forms = {"//127.0.0.1:9/a.png", "http://127.0.0.1:9/a.png", "storage:///data/a.png", "/data/a.png",
                "storage://data/a.png", "data/a.png", "assets://assets/dist/a.png", "file:///android_asset/dist/a.png",
                "assets://dist/a.png", "file:///android_asset/dist/a.png", "/data/a.png", "/data/a.png"};
        for (int i = 0; i < forms.length; i += 2) {
            Object request = load(forms[i], null).getTag(); // Glide's request for the view
            // The request's model is private, so it is read through reflection.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            // The input form is the assertion message, so a failure names the form that was
            // rewritten wrongly.
            assertEquals(forms[i], forms[i + 1], model.get(request));
        }
    }

    @Test
    public void placeholderIsReadFromAssets() {
        // Robolectric's BitmapFactory decodes any asset: what counts is which path opens.
        assertTrue(load("/data/a.png", "assets://assets/dist/index.js").getDrawable() instanceof BitmapDrawable);
        assertTrue(load("/data/a.png", "assets://dist/index.js").getDrawable() instanceof BitmapDrawable);
        // A placeholder that opens no asset leaves the view with no drawable.
        assertNull(load("/data/a.png", "assets://dist/missing.png").getDrawable());
    }
}
