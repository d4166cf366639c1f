/*
 * Collects the photo list and start index into one intent and launches PhotoPagerActivity with it.
 * The setters can be called in any order, but start must come last.
 */
package org.solmera.plugin.image.media;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Shows photos full screen, paged:
 * {@code PhotoPreview.builder().setPhotos(paths).setCurrentItem(i).start(activity)}.
 */
public class PhotoPreview {
    /**
     * PhotoPagerActivity reads these keys back, so both sides must use the same values.
     */
    static final String EXTRA_PHOTOS = "PHOTOS";
    static final String EXTRA_CURRENT_ITEM = "PHOTO_CURRENT_ITEM";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        /**
         * Holds the extras until start gives the intent its target class.
         */
        private final Intent mIntent = new Intent();

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photoPaths) {
            mIntent.putStringArrayListExtra(EXTRA_PHOTOS, photoPaths);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            mIntent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        /** A delete button for editing the list; this preview only shows the photos. */
        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            return this;
        }

        public void start(Activity activity) {
            // The same intent object is reused, so calling start again opens the same photos.
            activity.startActivity(mIntent.setClass(activity, PhotoPagerActivity.class));
        }
    }
}
