/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here): one page.
 * Rendering is plain: the bundle at the URL is read (assets://[assets/]<path> is an asset,
 * storage://<path> a file, http(s) is fetched) and a blank view is handed back; a bundle that
 * cannot be read is reported as an error. What the page's script would do to its modules is
 * callModuleMethod: one module object per module name, called by method name. */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKInstance {
    private final Context context;
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private IWXRenderListener renderListener;
    private String bundleUrl;

    public WXSDKInstance(Context context) {
        this.context = context;
        WXSDKManager.getInstance().instances.add(this);
    }

    public Context getContext() {
        return context;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    /**
     * The page name, options, init data and render strategy are ignored in this stub, whereas Weex
     * hands the options and the JSON init data to the page's script along with the bundle.
     */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        bundleUrl = url;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    readAll(in);
                    uiHandler.post(this::rendered);
                } catch (IOException e) {
                    uiHandler.post(() -> failed(e));
                }
            }).start();
            return;
        }
        try (InputStream in = openLocal(url)) {
            readAll(in);
            rendered();
        } catch (IOException e) {
            failed(e);
        }
    }

    private InputStream openLocal(String url) throws IOException {
        String path = url == null ? "" : url.split("\\?")[0];
        if (path.startsWith("assets://")) {
            path = path.substring("assets://".length());
            return context.getAssets().open(path.startsWith("assets/") ? path.substring("assets/".length()) : path);
        }
        if (path.startsWith("storage://")) {
            return new FileInputStream(path.substring("storage://".length()));
        }
        throw new FileNotFoundException("Cannot load the bundle " + url);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private void rendered() {
        View view = new FrameLayout(context);
        if (renderListener != null) {
            renderListener.onViewCreated(this, view);
            // This stub always reports a width and height of 0, whereas Weex reports the size the
            // rendered page was laid out to.
            renderListener.onRenderSuccess(this, 0, 0);
        }
        if (WXSDKManager.getInstance().getIWXUserTrackAdapter() != null) {
            Map<String, Serializable> params = Collections.singletonMap("bundleUrl", bundleUrl);
            WXSDKManager.getInstance().getIWXUserTrackAdapter().commit(context, "load", "render", params);
        }
    }

    private void failed(IOException e) {
        if (renderListener != null) {
            renderListener.onException(this, "wx_render_error", String.valueOf(e));
        }
        if (WXSDKManager.getInstance().getIWXJSExceptionAdapter() != null) {
            WXSDKManager.getInstance().getIWXJSExceptionAdapter().onJSException(bundleUrl, String.valueOf(e));
        }
    }

    /**
     * What the page's script does when it calls a module: the module registered under moduleName
     * (one object per instance) runs its @JSMethod methodName with the arguments converted to the
     * parameter types as the bridge converts JSON values; missing arguments are null. A uiThread
     * method called off the UI thread is posted to it.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) {
        final WXModule module = getModule(moduleName);
        for (final Method method : module.getClass().getMethods()) {
            JSMethod jsMethod = method.getAnnotation(JSMethod.class);
            Class<?>[] types = method.getParameterTypes();
            if (jsMethod == null || !method.getName().equals(methodName) || types.length < args.length) {
                continue;
            }
            final Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(types[i], i < args.length ? args[i] : null);
            }
            if (jsMethod.uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
                uiHandler.post(() -> invoke(method, module, values));
                return null;
            }
            return invoke(method, module, values);
        }
        throw new IllegalArgumentException("No @JSMethod " + methodName + " in module " + moduleName);
    }

    private static Object invoke(Method method, WXModule module, Object[] values) {
        try {
            return method.invoke(module, values);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private synchronized WXModule getModule(String moduleName) {
        WXModule module = modules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(moduleName);
            if (moduleClass == null) {
                throw new IllegalStateException("Module not registered: " + moduleName);
            }
            try {
                module = moduleClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            module.mWXSDKInstance = this;
            modules.put(moduleName, module);
        }
        return module;
    }

    private static Object convert(Class<?> type, Object arg) {
        if (type.isPrimitive()) {
            Object zero = Array.get(Array.newInstance(type, 1), 0);
            if (arg == null) {
                return zero;
            }
            type = zero.getClass();
        }
        if (arg == null || type.isInstance(arg)) {
            return arg;
        }
        if (type == String.class) {
            return arg instanceof CharSequence ? arg.toString() : JSON.toJSONString(arg);
        }
        if (Number.class.isAssignableFrom(type)) {
            BigDecimal number = new BigDecimal(arg.toString());
            if (type == Integer.class) return number.intValue();
            if (type == Long.class) return number.longValue();
            if (type == Float.class) return number.floatValue();
            return number.doubleValue();
        }
        if (type == Boolean.class) {
            return Boolean.valueOf(arg.toString());
        }
        Object json = arg instanceof String ? JSON.parse((String) arg) : JSON.toJSON(arg);
        return type.isInstance(json) ? json : JSON.parseObject(JSON.toJSONString(json), type);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : modules.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : modules.values()) {
            module.onActivityDestroy();
        }
        modules.clear();
        WXSDKManager.getInstance().instances.remove(this);
    }
}
