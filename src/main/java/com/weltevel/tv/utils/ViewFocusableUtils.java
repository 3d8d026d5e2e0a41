/*
 * Enables focus, in touch mode too, before requesting it, since a view that is not focusable can't
 * take focus.
 */
package com.weltevel.tv.utils;

import android.view.View;

public class ViewFocusableUtils {

    public static void setViewFocusable(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
}
