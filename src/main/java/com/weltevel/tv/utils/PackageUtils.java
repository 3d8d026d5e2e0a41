/*
 * Helpers over the Android PackageManager: read this app's own version name and code, test whether
 * another package is installed, and launch another app through its launch intent. The self lookups
 * use the application context from AppContext, while the others take a caller-supplied Context.
 * Failures are caught and become an empty string, 0, null or false instead of being thrown.
 */
package com.weltevel.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.weltevel.tv.AppContext;

public class PackageUtils {
    /**
     * 获取当前程序的版本名
     */
    public static String getSelfVersionName() {
        String packName = AppContext.getInstance().getPackageName();
        // Returned unchanged, as an empty string, when the app's own package info can't be found.
        String versionName = "";
        try {
            versionName = AppContext.getInstance().getPackageManager().getPackageInfo(packName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取当前程序的版本号
     */
    public static long getSelfVersionCode() {
        String packName = AppContext.getInstance().getPackageName();
        long versionCode = 0;
        try {
            PackageInfo packageInfo = AppContext.getInstance().getPackageManager().getPackageInfo(packName, 0);
            // Reads the int versionCode field, widened to long; 0 remains on failure.
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 启动第三方应用
     */
    public static void startApp(Context context, String packageName) {
        Intent intent = getPackageIntent(context, packageName);
        // Does nothing when the package isn't installed or has no launcher entry; a failure to
        // start the activity is only printed.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return false没安装
     */
    public static boolean isInstallAPK(Context context, String packageName) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, packageName);
            // getPackageInfo already turns failures into null, so a missing package yields false
            // here.
            return packageInfo != null;
        } catch (Exception e) {
        }
        return false;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            // Catches every Throwable, including NameNotFoundException for an uninstalled package,
            // and reports it as null.
            return null;
        }
    }


    public static Intent getPackageIntent(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets the intent be started from a non-activity context such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
