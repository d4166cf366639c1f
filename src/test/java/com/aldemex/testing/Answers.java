package com.aldemex.testing;

import android.os.Looper;

import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A page's callback: records every answer a module sends back. */
public class Answers implements JSCallback {
    public final List<Object> values = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        values.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        values.add(data);
    }

    public Object last() {
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /** Runs the main looper until an answer arrives from another thread (at most 10 s). */
    public Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (values.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return last();
    }
}
