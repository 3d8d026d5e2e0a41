/*
 * Lets the user pick a DNS resolver from a fixed grid and hands the choice to DNSVpnService.
 * Picking an entry saves it as JSON under V2_DNS_INFO_KEY and stops the service if the shared
 * vpnRunning flag says it is running. It then starts the service, first showing the system VPN
 * consent screen if that is needed. The close button saves a uid 0 entry and sends stop state 0.
 * The status line is filled from storage on creation and updated by event 4098.
 */
package com.weltevel.tv.dns;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.baselib.com.MessageEvent;
import com.weltevel.baselib.json.JSON;
import com.weltevel.baselib.view.ViewUtils;
import com.weltevel.baselib.widget.TvGridView;
import com.weltevel.tv.R;
import com.weltevel.tv.dns.adapter.DNSListAdapter;
import com.weltevel.tv.utils.MMKVUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DNSListActivity extends AbsFragmentActivity {

    private List<DnsBean> mDnsList = new ArrayList<DnsBean>();
    private TextView dnsInfo;

    public static void openActivity(Context context) {
        Intent intent = new Intent(context, DNSListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dns_list);

        dnsInfo = findViewById(R.id.dnsInfo);

        final TvGridView gridView = findViewById(R.id.grid_dns_list);
        final TextView closeView = findViewById(R.id.tv_dns_close);

        // Holds the saved selection. It stays null when nothing was saved or parsing failed, and
        // it drives both the status text and the first focus.
        DnsBean bean = null;
        try {
            String dnsBeanString = MMKVUtil.getValue("V2_DNS_INFO_KEY", "");
            if (!TextUtils.isEmpty(dnsBeanString)) {
                bean = JSON.parseObject(dnsBeanString, DnsBean.class);
            }
            // Refreshes the static vpnRunning flag from the list of running services, both for the
            // check below and for later calls to startDNS.
            DNSVpnServiceUtils.checkVPNServiceRunning(DNSListActivity.this);
            if (DNSVpnServiceUtils.vpnRunning && bean != null) {
                dnsInfo.setText(String.format("%s  %s", "已啟動", bean.showName));
            } else {
                dnsInfo.setText("請選擇要啟動其他線路");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Entry uids 1 to 14 are unique, and a saved selection is matched against them by uid.
        mDnsList.add(new DnsBean(1, "線路1", "OpenDns", "208.67.222.222", "208.67.220.220"));
        mDnsList.add(new DnsBean(2, "線路2", "GoogleDns", "8.8.8.8", "8.8.4.4"));
        mDnsList.add(new DnsBean(3, "線路3", "Norton ConnectSafe", "199.85.126.10", "199.85.127.10"));
        mDnsList.add(new DnsBean(4, "線路4", "DNS Watch", "84.200.69.80", "84.200.70.40"));
        mDnsList.add(new DnsBean(5, "線路5", "Comodo DNS", "8.26.56.26", "8.20.247.20"));
        mDnsList.add(new DnsBean(6, "線路6", "威瑞信", "64.6.64.6", "64.6.65.6"));
        mDnsList.add(new DnsBean(7, "線路7", "OpenNIC", "192.95.54.3", "192.95.54.1"));
        mDnsList.add(new DnsBean(8, "線路8", "GreenTeamDNS", "81.218.119.11", "209.88.198.133"));
        mDnsList.add(new DnsBean(9, "線路9", "Cloudflare DNS", "1.1.1.1", "1.1.1.1"));

        mDnsList.add(new DnsBean(10, "線路10", "114DNS", "114.114.114.114", "114.114.115.115"));
        mDnsList.add(new DnsBean(11, "線路11", "騰訊", "119.29.29.29", "182.254.118.118"));
        mDnsList.add(new DnsBean(12, "線路12", "阿裡", "223.5.5.5", "223.6.6.6"));
        mDnsList.add(new DnsBean(13, "線路13", "百度", "180.76.76.76", "180.76.76.76"));
        mDnsList.add(new DnsBean(14, "線路14", "CNNIC", "1.2.4.8", "210.2.4.8"));

        DNSListAdapter adapter = new DNSListAdapter(DNSListActivity.this, mDnsList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            startDNS(mDnsList.get(position));
        });

        if (bean != null) {
            // A saved uid that matches an entry focuses the grid on that position. uid 0, written
            // by the close button, matches no entry and moves focus to the close button instead.
            for (int i = 0; i < mDnsList.size(); i++) {
                DnsBean b = mDnsList.get(i);
                if (bean.uid == b.uid) {
                    ViewUtils.requestFocus(gridView);
                    final int selectionIndex = i;
                    // The index is copied into a final local for the lambda, and the selection is
                    // posted 150 ms later instead of applied right after setAdapter.
                    gridView.postDelayed(() -> gridView.setSelection(selectionIndex), 150);
                    break;
                }
            }
            if (bean.uid == 0) {
                ViewUtils.requestFocus(closeView);
            }
        }

        closeView.setOnClickListener(v -> {
            // A uid 0 entry marks the closed state. On the next open, focus goes to the close
            // button, and DNSVpnServiceUtils.initDNS skips starting the service for it.
            MMKVUtil.setValue("V2_DNS_INFO_KEY", JSON.toJSONString(new DnsBean(0, "关闭Dns", "CloseDns", "0.0.0.0", "0.0.0.0")));
            Intent intent = new Intent(DNSListActivity.this, DNSVpnService.class);
            // The stop is requested through a start command carrying state 0. Sticky event 4097 is
            // posted so that subscribers registering later still receive it.
            intent.putExtra("DNS_START_STOP_STATE_KEY", 0);
            startService(intent);
            EventBus.getDefault().postSticky(new MessageEvent(4097));

            finish();
        });
    }

    private void startDNS(DnsBean dnsBean) {
        try {
            // The entry is saved before starting so that onActivityResult can read it back after
            // the consent screen. A failed write is only logged, and the start still goes ahead.
            MMKVUtil.setValue("V2_DNS_INFO_KEY", JSON.toJSONString(dnsBean));
        } catch (
                Throwable e) {
            e.printStackTrace();
        }

        if (DNSVpnServiceUtils.vpnRunning) {
            stopVpn();
        }
        startVpn(dnsBean);
    }

    /**
     * 启动VpnService
     */
    private void startVpn(final DnsBean dnsBean) {
        Intent vpnIntent = VpnService.prepare(this);
        // A non-null intent means VPN consent is not yet granted. The activity then stays open,
        // and the answer comes back in onActivityResult with request code 0.
        if (vpnIntent != null) {
            startActivityForResult(vpnIntent, 0);
        } else {
            String dnsBeanString = JSON.toJSONString(dnsBean);
            Intent intent = new Intent(DNSListActivity.this, DNSVpnService.class);
            intent.putExtra("DNS_START_STOP_STATE_KEY", 1);
            intent.putExtra("V2_DNS_INFO_KEY", dnsBeanString);
            startService(intent);
            DNSVpnServiceUtils.vpnRunning = true;
            EventBus.getDefault().postSticky(new MessageEvent(4097));

            Toast.makeText(DNSListActivity.this, String.format("%s  %s", "已啟動", dnsBean.showName), Toast.LENGTH_SHORT).show();

            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTaskData(MessageEvent messageEvent) {
        try {
            // Event 4098 must carry the active DnsBean at index 0 and a block-count string at
            // index 1. Any other shape throws and is only logged.
            if (messageEvent.eventType == 4098) {
                DnsBean dnsBean = (DnsBean) messageEvent.values[0];
                String blockNum = (String) messageEvent.values[1];
                dnsInfo.setText(String.format("%s  %s  %s", "已啟動", dnsBean.showName, blockNum));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the consent request made by startVpn. After approval, prepare returns null,
        // so the second startVpn call reaches the service. A denial starts nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String dnsBeanString = MMKVUtil.getValue("V2_DNS_INFO_KEY", "");
            DnsBean dnsBean = JSON.parseObject(dnsBeanString, DnsBean.class);
            startVpn(dnsBean);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void stopVpn() {
        // The stop-state command is queued before stopService, and the flag is cleared right away.
        Intent intent = new Intent(DNSListActivity.this, DNSVpnService.class);
        intent.putExtra("DNS_START_STOP_STATE_KEY", 0);
        startService(intent);

        Intent intentService = new Intent(DNSListActivity.this, DNSVpnService.class);
        stopService(intentService);

        DNSVpnServiceUtils.vpnRunning = false;
    }

    @Override
    protected boolean supportEventBus() {
        return true;
    }
}
