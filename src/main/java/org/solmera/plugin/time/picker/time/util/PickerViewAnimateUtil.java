package org.solmera.plugin.time.picker.time.util;

import android.view.Gravity;

import org.solmera.plugin.timePicker.R;

/**
 * Animation.
 *
 */
public class PickerViewAnimateUtil {
    /**
     * Returned for any gravity other than BOTTOM, so callers must check for it before using the
     * value as an animation resource id.
     */
    private static final int INVALID = -1;

    /**
     * @param gravity       only Gravity.BOTTOM has an animation
     * @param isInAnimation true for the slide-in animation, false for slide-out
     * @return animation resource id, or INVALID
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.pickerview_slide_in_bottom : R.anim.pickerview_slide_out_bottom;
        }
        return INVALID;
    }
}
