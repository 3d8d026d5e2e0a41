/*
 * Makes a view focusable, in touch mode too, and then asks for focus.
 */
package com.weltevel.baselib.view;

import android.view.View;

public class ViewUtils {

    public static void requestFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
}
