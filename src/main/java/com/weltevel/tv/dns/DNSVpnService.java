/*
 * Runs a VPN interface whose only settings are a single /32 address and the chosen line's two DNS
 * servers. Each start command first closes any interface already open, so a new start replaces the
 * old line. A zero DNS_START_STOP_STATE_KEY extra or a null intent stops the service. Otherwise
 * the line JSON comes from the intent, or from the stored value when the intent has none. Once the
 * interface is established, the service posts a MessageEvent with code 4098, carrying the line and
 * a label naming its two servers.
 */
package com.weltevel.tv.dns;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.weltevel.baselib.com.MessageEvent;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.utils.MMKVUtil;

import org.greenrobot.eventbus.EventBus;

import java.net.InetAddress;

/**
 * A VPN interface that carries no traffic of its own: it only makes the system resolve names
 * through the chosen line's two DNS servers. DNS_START_STOP_STATE_KEY 0 closes it.
 */
public class DNSVpnService extends VpnService {

    /**
     * The open interface descriptor, or null; only closeInterface releases it.
     */
    private ParcelFileDescriptor vpnInterface;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Closing before anything else means a stop command and a new line both release the
        // previous interface.
        closeInterface();
        if (intent == null || intent.getIntExtra("DNS_START_STOP_STATE_KEY", 1) == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String dnsBeanString = intent.getStringExtra("V2_DNS_INFO_KEY");
        if (TextUtils.isEmpty(dnsBeanString)) {
            // An empty or missing intent extra falls back to the line saved in the store.
            dnsBeanString = MMKVUtil.getValue("V2_DNS_INFO_KEY", "");
        }
        DnsBean bean = JSON.parseObject(dnsBeanString, DnsBean.class);
        try {
            vpnInterface = new Builder()
                    .setSession(bean.showName)
                    .addAddress(InetAddress.getByName("10.111.222.1"), 32)
                    .addDnsServer(InetAddress.getByName(bean.dnsIp))
                    .addDnsServer(InetAddress.getByName(bean.dnsIp1))
                    .establish();
            EventBus.getDefault().post(new MessageEvent(4098, bean, String.format("DNS %s / %s", bean.dnsIp, bean.dnsIp1)));
        } catch (Exception e) {
            // A failure in building or establishing the interface stops the service; no event is
            // posted in that case.
            e.printStackTrace();
            stopSelf();
        }
        return START_STICKY;
    }

    private void closeInterface() {
        try {
            if (vpnInterface != null) vpnInterface.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulled even when close throws, so a later call does not try to close the same descriptor
        // again.
        vpnInterface = null;
    }

    @Override
    public void onDestroy() {
        closeInterface();
        super.onDestroy();
    }
}
