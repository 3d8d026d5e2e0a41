package com.weltevel.tv.utils;

import android.os.Build;

public class AppUtils {

    /**
     * The User-Agent the player sends for the app's own streams.
     */
    public static String getUserAgent() {
        return String.format("UBLive/%s (Linux; Android %s; %s)", PackageUtils.getSelfVersionName(), Build.VERSION.RELEASE, Build.MODEL);
    }
}
