package com.weltevel.tv.main.utils;

import android.Manifest;

public class PermsUtils {

    /**
     * What the splash screen asks for: the store and the ads live on the device's storage.
     */
    public static String[] getInitPerms() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getIflytePerms() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }
}
