/*
 * Gives the picker its thumbnails through Glide, always decoding as a bitmap, so a video URI
 * yields a still frame.
 */
package org.solmera.plugin.image.media.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.solmera.plugin.image.media.engine.ImageEngine;

/**
 * {@link ImageEngine} using Glide.
 */
public class GlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri) {
        // Decodes at resize by resize and crops from the centre; 360 gives a 360 px square cut
        // from the middle of the picture.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions().override(resize, resize).centerCrop())
                .into(imageView);
    }
}
