/*
 * Static helpers that let any Activity start DNSVpnService for a DnsBean, sharing the package-wide
 * vpnRunning flag with DNSListActivity. initDNS reads the saved entry, or a default uid 1 entry,
 * and for any uid other than 0 refreshes the flag and calls startDNS. startDNS stops a running
 * service before starting it again. The caller must forward its onActivityResult here so that
 * approved consent restarts the service.
 */
package com.weltevel.tv.dns;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.text.TextUtils;

import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.utils.MMKVUtil;

import java.util.List;

public class DNSVpnServiceUtils {

    /**
     * Cached running state, set by checkVPNServiceRunning, by the stop helpers and by
     * DNSListActivity.startVpn. startDNS reads it to decide whether to stop the service first.
     */
    static boolean vpnRunning = false;

    public static boolean checkVPNServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String myServiceName = DNSVpnService.class.getName();
        // Finds the service by class name among the running services. On newer Android versions
        // getRunningServices reports only the caller's own services, and this service is one of
        // them.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            if (TextUtils.equals(myServiceName, runningServiceInfo.service.getClassName())) {
                vpnRunning = true;
                return true;
            }
        }
        vpnRunning = false;
        return false;
    }

    public static void startDNS(Activity activity, DnsBean dnsBean) {
        if (vpnRunning) {
            stopVpn(activity);
        }
        startVpn(activity, dnsBean);
    }

    /**
     * 启动VpnService
     */
    private static void startVpn(Activity activity, DnsBean dnsBean) {
        try {
            // The entry is saved before the consent check so that onActivityResult can read it
            // back. When consent already exists, the service gets only the bean extra, with no
            // start/stop state and no change to vpnRunning.
            String js = JSON.toJSONString(dnsBean);
            MMKVUtil.setValue("V2_DNS_INFO_KEY", js);

            Intent vpnIntent = VpnService.prepare(activity);
            if (vpnIntent != null) {
                activity.startActivityForResult(vpnIntent, 0);
            } else {
                Intent intent = new Intent(activity, DNSVpnService.class);
                intent.putExtra("V2_DNS_INFO_KEY", js);
                activity.startService(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void stopVpn(Activity activity) {
        Intent intent = new Intent(activity, DNSVpnService.class);
        intent.putExtra("DNS_START_STOP_STATE_KEY", 0);
        activity.startService(intent);

        Intent intentService = new Intent(activity, DNSVpnService.class);
        activity.stopService(intentService);

        vpnRunning = false;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            try {
                String dnsBeanString = MMKVUtil.getValue("V2_DNS_INFO_KEY", "");
                DnsBean dnsBean = JSON.parseObject(dnsBeanString, DnsBean.class);
                startVpn(activity, dnsBean);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void initDNS(Activity activity) {
        try {
            // This default is used when nothing is stored yet. A stored uid 0 entry means DNS was
            // closed, and then nothing is started.
            DnsBean dnsBean = new DnsBean(1, "線路1", "OpenDns", "208.67.222.222", "208.67.220.220");
            String dnsBeanString = MMKVUtil.getValue("V2_DNS_INFO_KEY", "");
            if (!TextUtils.isEmpty(dnsBeanString)) {
                dnsBean = JSON.parseObject(dnsBeanString, DnsBean.class);
            }
            if (dnsBean.uid != 0) {
                checkVPNServiceRunning(activity);
                startDNS(activity, dnsBean);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
