package org.solmera.plugin.image.media;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Set;

import org.solmera.plugin.image.media.engine.ImageEngine;

/**
 * The options of one pick; {@link #forResult(int, int)} opens the picker screen.
 */
public final class SelectionCreator {
    private final Activity mActivity;
    private final ArrayList<String> mMimeTypes = new ArrayList<>();
    private int mMaxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        mActivity = activity;
        for (MimeType type : mimeTypes) {
            mMimeTypes.add(type.toString());
        }
    }

    /** The picker lists exactly the chosen types, whether one kind or both. */
    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    /** The picker's theme; the manifest gives the picker screen its one theme. */
    public SelectionCreator theme(int themeId) {
        return this;
    }

    /** Numbered marks instead of check marks; this picker shows check marks. */
    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    /** A switch for sending the original; this picker hands back the files themselves. */
    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        MatisseActivity.sImageEngine = imageEngine;
        return this;
    }

    /**
     * @param type 1 images, 2 videos, 3 both, as the caller names its choice; the MIME types
     *             already tell the picker what to list.
     */
    public void forResult(int type, int requestCode) {
        Intent intent = new Intent(mActivity, MatisseActivity.class)
                .putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, mMimeTypes)
                .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, mMaxSelectable);
        mActivity.startActivityForResult(intent, requestCode);
    }
}
