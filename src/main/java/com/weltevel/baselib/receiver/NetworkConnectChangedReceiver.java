/*
 * Handles the system connectivity-change broadcast and its own NETWORK_RECEIVER broadcast, which
 * sendNetworkReceiver sends. On either one, if there is an active connected network and a JVM HTTP
 * proxy host and port are set, it asks the current AbsFragmentActivity, resolved through
 * AppContext.getContextV7, to open its proxy-error screen. Any exception is caught and printed, so
 * a failed check has no effect.
 */
package com.weltevel.baselib.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.baselib.log.LogUtils;
import com.weltevel.tv.AppContext;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    /**
     * Custom action, used both by sendNetworkReceiver and as one of the two actions onReceive
     * accepts.
     */
    public static String NETWORK_RECEIVER = "com.weltevel.baselib.receiver.NetworkConnectChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String mAction = intent.getAction();
            // Any other action is ignored.
            if (TextUtils.equals(mAction, NETWORK_RECEIVER) || TextUtils.equals(mAction, ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                // With no active network, the proxy check is skipped entirely.
                if (mNetworkInfo != null) {
                    // 是否使用了代理
                    boolean isWifiProxy = isWifiProxy(context);
                    // 是否有可用网络
                    boolean isAvailable = mNetworkInfo.isConnected();

                    LogUtils.i("NetworkConnectChangedReceiver", "isWifiProxy==" + isWifiProxy + "  mAction==" + mAction);

                    if ((isAvailable && isWifiProxy)) {
                        // A null result fails the instanceof test; only an AbsFragmentActivity
                        // opens the error screen.
                        Activity activity = (Activity) AppContext.getContextV7(context);
                        if (activity instanceof AbsFragmentActivity){
                            ((AbsFragmentActivity) activity).openNetProxyErrorActivity(activity);
                        }
                    }
                }
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * 发送切换网络广播
     */
    public static void sendNetworkReceiver(Activity activity){
        try {
            Intent intent = new Intent();
            intent.setAction(NETWORK_RECEIVER);
            // Makes onReceive run the proxy check again without a real network change.
            activity.sendBroadcast(intent);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * 是否使用了代理
     */
    private static boolean isWifiProxy(Context context) {
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) {
            // From API 14 on, the proxy is read from JVM system properties. A missing port becomes
            // -1, and a non-numeric port makes parseInt throw, which onReceive's catch absorbs.
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        // A proxy counts only with a non-empty host and a port other than -1; for example, a host
        // with no port gives false.
        return (!TextUtils.isEmpty(proxyAddress) && !(proxyPort == -1));
    }

}
