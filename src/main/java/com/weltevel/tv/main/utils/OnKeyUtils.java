package com.weltevel.tv.main.utils;

import android.view.KeyEvent;

public class OnKeyUtils {

    /**
     * Appends the digit of a number key: "1" and KEYCODE_2 give "12".
     */
    public static String getKeyNum(String current, int keyCode) {
        return current + (keyCode - KeyEvent.KEYCODE_0);
    }
}
