package com.aldemex.weex.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import java.io.InputStream;

/**
 * 图片处理适配器
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

    public ImageAdapter() {
    }

    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {
        // View work must happen on the main thread; the zero delay just queues it.
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A view with no layout params is skipped without calling the image listener.
                if (view == null || view.getLayoutParams() == null) {
                    return;
                }
                String imageUrl;
                String placeHolder = "";
                // Without a strategy there is no placeholder and no listener; the URL is mapped
                // the same way in both branches.
                if (strategy == null) {
                    imageUrl = switchUrl(url);
                    placeHolder = null;
                } else {
                    imageUrl = switchUrl(url);
                    placeHolder = getPlaceHolder(strategy.placeHolder);
                }
                // Width or height of zero, MATCH_PARENT (-1) or WRAP_CONTENT (-2) all skip the
                // load, and no listener is called.
                if (view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {
                    return;
                }

                RequestOptions options = new RequestOptions()
                        .priority(Priority.HIGH);
                try {
                    // Only non-empty asset-relative placeholders are decoded; any failure is
                    // printed and the load continues without one.
                    if (!TextUtils.isEmpty(placeHolder)) {
                        InputStream in = view.getContext().getResources().getAssets().open(placeHolder);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        Drawable drawable = new BitmapDrawable(bitmap);
                        options.error(drawable)
                                .placeholder(drawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 使用Glide加载图片
                Glide.with(WXEnvironment.getApplication())
                        .load(imageUrl)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            // Returning false lets Glide still apply its normal failure handling
                            // to the view, such as the error drawable.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (strategy != null && strategy.getImageListener() != null) {
                                    strategy.getImageListener().onImageFinish(url, view, false, null);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (strategy != null && strategy.getImageListener() != null) {
                                    strategy.getImageListener().onImageFinish(url, view, true, null);
                                }
                                // Returning false lets Glide set the drawable into the view
                                // itself.
                                return false;
                            }
                        }).into(view);
            }
        }, 0);
    }

    private String switchUrl(String url) {
        String result = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                String storagePrefix = "storage://";
                String storageRootPrefix = "storage:///";
                String assetsFolderPrefix = "assets://assets/";
                String assetsPrefix = "assets://";

                // 图片地址格式："//img.example/images/sample.jpg"
                if (url.startsWith("//")) {
                    result = "http:" + url;
                } else if (url.startsWith(storageRootPrefix)) {
                    result = url.replace(storageRootPrefix, "/");
                } else if (url.startsWith(storagePrefix)) {
                    result = url.replace(storagePrefix, "");
                } else if (url.startsWith(assetsFolderPrefix)) {
                    result = "file:///android_asset/" + url.replace(assetsFolderPrefix, "");
                } else if (url.startsWith(assetsPrefix)) {
                    result = "file:///android_asset/" + url.replace(assetsPrefix, "");
                } else {
                    result = url;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getPlaceHolder(String placeHolder) {
        String result = null;
        try {
            if (TextUtils.isEmpty(placeHolder)) {
                result = null;
            } else {

                String assetsPrefix = "assets://";

                if (placeHolder.startsWith(assetsPrefix + "assets/")) {
                    result = placeHolder.replace(assetsPrefix + "assets/", "");
                } else if (placeHolder.startsWith(assetsPrefix)) {
                    result = placeHolder.replace(assetsPrefix, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
