/*
 * Info logging in which String.valueOf turns a null message into the text "null".
 */
package com.weltevel.baselib.log;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
