/*
 * Sets up the app process. On create it quiets the video player's logging, starts P2pUtils, loads
 * the login and common API host lists from string-array resources into two static lists,
 * initializes IflytekUtils and registers itself for activity lifecycle callbacks. Those callbacks
 * add each created activity to AppManager and remove it on destroy. Static getters hand out the
 * host lists and device details. The lists are returned as the same objects, so hosts that
 * LoginApiUtils appends are seen by every later request.
 */
package com.weltevel.tv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;

import com.weltevel.baselib.AppManager;
import com.weltevel.baselib.abs.AbsApplication;
import com.weltevel.tv.api.LoginApiUtils;
import com.weltevel.tv.iflytek.IflytekUtils;
import com.weltevel.tv.utils.DeviceConfiguration;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.P2pUtils;
import com.weltevel.tv.utils.SystemPropertiesProxy;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;

import java.util.ArrayList;
import java.util.Arrays;

public class AppContext extends AbsApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * The order in each resource array is the order in which the request helpers try the hosts.
     */
    public static final ArrayList<String> API_LOGIN_URL_LIST = new ArrayList<>();
    public static final ArrayList<String> API_URL_LIST = new ArrayList<>();

    public void onCreate () {
        super.onCreate ();
        Debuger.disable ();
        IjkPlayerManager.setLogLevel(8);
        P2pUtils.init ();
        try {
            // Cleared first so that running onCreate again does not double the hosts.
            API_LOGIN_URL_LIST.clear ();
            // A missing or unreadable resource only logs the error and leaves the list empty, so
            // later requests find no common host and throw their own not-connected errors.
            String[] urls = getResources ().getStringArray (R.array.login_api_urls);
            API_LOGIN_URL_LIST.addAll (Arrays.asList (urls));
        } catch (Throwable r) {
            r.printStackTrace ();
        }

        try {
            API_URL_LIST.clear ();
            String[] urls = getResources ().getStringArray (R.array.comm_api_urls);
            API_URL_LIST.addAll (Arrays.asList (urls));
        } catch (Throwable r) {
            r.printStackTrace ();
        }
        IflytekUtils.initIflytek ();
        registerActivityLifecycleCallbacks (this);
    }

    public static Context getContextV7 (Context context) {
        try {
            // Walks down the wrapper chain until it finds an Activity. If there is none, it
            // returns the first context that is not a ContextWrapper. Example: a
            // ContextThemeWrapper around an Activity returns the Activity itself.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return context;
                }
                context = ((ContextWrapper) context).getBaseContext ();
            }
        } catch (Exception r) {
            r.printStackTrace ();
        }
        return context;
    }

    public static ArrayList<String> getApiLoginUrls() {
        return API_LOGIN_URL_LIST;
    }

    public static ArrayList<String> getApiUrls() {
        return API_URL_LIST;
    }

    public static String getAppDeviceFlag() {
        return "0";
    }

    public static String getAppMac() {
        return new DeviceConfiguration ().getMac ();
    }

    public static String getAppModel () {
        return Build.MODEL;
    }

    /**
     * 某些設備的第二型號
     */
    public static String getAppModel2 () {
        return SystemPropertiesProxy.getModel2 ();
    }

    public static String getAppBrand () {
        return Build.BRAND;
    }

    /**
     * Reads the flag LoginApiUtils stores from the login reply, which is 0 when it was never set.
     * If reading fails, it returns 1 instead.
     */
    public static int getIsShowDns () {
        int isShowDns;
        try {
            isShowDns = MMKVUtil.getValue (LoginApiUtils.IS_SHOW_DNS_KEY, 0);
        } catch (Throwable r) {
            r.printStackTrace ();
            isShowDns = 1;
        }
        return isShowDns;
    }

    /**
     * AppManager receives each activity here on creation, and onActivityDestroyed takes it out
     * again.
     */
    @Override
    public void onActivityCreated (Activity activity, Bundle bundle) {
        AppManager.getManager ().addActivity (activity);
    }

    @Override
    public void onActivityStarted (Activity activity) {

    }

    @Override
    public void onActivityResumed (Activity activity) {

    }

    @Override
    public void onActivityPaused (Activity activity) {

    }

    @Override
    public void onActivityStopped (Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState (Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed (Activity activity) {
        AppManager.getManager ().removeActivity (activity);
    }
}
