package org.solmera.plugin.image.media.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads the pictures the picker shows.
 */
public interface ImageEngine {
    /** Loads a square thumbnail, resize pixels wide, of the media at uri into imageView. */
    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);
}
