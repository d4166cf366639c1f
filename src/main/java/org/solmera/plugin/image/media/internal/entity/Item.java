package org.solmera.plugin.image.media.internal.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One image or video of the device's media store.
 */
public class Item {
    public final long id;
    public final String mimeType;
    public final String path;

    public Item(long id, String mimeType, String path) {
        this.id = id;
        this.mimeType = mimeType;
        this.path = path;
    }

    /** The media store's address of this file, under videos or images. */
    public Uri getContentUri() {
        Uri base = mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(base, id);
    }
}
