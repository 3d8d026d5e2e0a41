/*
 * Keeps running P2P figures, with HTTP bytes summed and the latest peer count, and after each
 * engine callback writes them as one line to the main screen if that screen is in front.
 */
package com.weltevel.tv.main.view;

import android.app.Activity;
import android.text.format.Formatter;

import com.galvilor.core.p2p.P2pStatisticsListener;
import com.weltevel.baselib.AppManager;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.main.BaseMainActivity;

import java.util.List;

/**
 * Shows the engine's figures on the P2P line of the current main screen.
 */
public class OnP2pStatisticsListener implements P2pStatisticsListener {

    private long httpDownloaded;
    private int peers;

    @Override
    public void onHttpDownloaded(long bytes) {
        // Bytes add up across calls and are never reset here.
        httpDownloaded += bytes;
        show();
    }

    @Override
    public void onPeers(List<String> peers) {
        // Only the list's size is kept, and each call replaces the previous count.
        this.peers = peers.size();
        show();
    }

    private void show() {
        String text = String.format("HTTP %s  Peers %d", Formatter.formatShortFileSize(AppContext.getInstance(), httpDownloaded), peers);
        // When another activity is on top the text is dropped, but the counters keep growing.
        Activity activity = AppManager.getManager().currentActivity();
        if (activity instanceof BaseMainActivity) {
            // setP2pInfo runs on that activity's UI thread, whatever thread delivered the
            // callback.
            activity.runOnUiThread(() -> ((BaseMainActivity) activity).setP2pInfo(text));
        }
    }
}
