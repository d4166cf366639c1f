package org.solmera.plugin.image.media.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Checks whether the host of an image request is still alive enough to load images.
 */
public class AndroidLifecycleUtils {
  /**
   * Returns {@code false} if {@code context} is an activity that has been destroyed (only
   * applicable on API 17+).
   */
  public static boolean canLoadImage(Fragment fragment) {
    if (fragment == null) {
      // A missing host counts as loadable; false is returned only for an activity known to be
      // going away.
      return true;
    }

    FragmentActivity fragmentActivity = fragment.getActivity();

    // getActivity() is null for a detached fragment, which the Activity overload then treats as
    // loadable.
    return canLoadImage(fragmentActivity);
  }

  public static boolean canLoadImage(Context context) {
    if (context == null) {
      return true;
    }

    if (context instanceof Activity) {
      final Activity activity = (Activity) context;
      return canLoadImage(activity);
    }

    // Non-activity contexts, such as the application, have no lifecycle to check.
    return true;
  }

  public static boolean canLoadImage(Activity activity) {
    if (activity == null) {
      return true;
    }

    // isDestroyed() exists only from API 17, so older devices rely on the finishing check alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
      return false;
    }
    return !activity.isFinishing();
  }
}
