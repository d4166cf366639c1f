package org.solmera.plugin.image.media;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Set;

/**
 * Entry of the media picker: {@code Matisse.from(activity).choose(types, false)}, then the
 * {@link SelectionCreator}'s options and {@code forResult}; the result is read with
 * {@link #obtainPathResult(Intent)}.
 */
public final class Matisse {
    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** The paths of the files the user chose, from the picker's result. */
    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH);
    }

    /**
     * @param mediaTypeExclusive whether images and videos may not be chosen together; this picker
     *                           always lets them mix.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(mActivity, mimeTypes);
    }
}
