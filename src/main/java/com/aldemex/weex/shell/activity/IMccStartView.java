/*
 * Declares what the start-up presenter needs from its screen: toasts and the Activity.
 */
package com.aldemex.weex.shell.activity;

import android.app.Activity;

interface IMccStartView {
    void showToast(String content);

    Activity getActivity();
}
