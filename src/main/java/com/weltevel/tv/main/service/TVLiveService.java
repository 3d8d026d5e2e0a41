package com.weltevel.tv.main.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;
import com.weltevel.baselib.AppManager;
import com.weltevel.baselib.com.MessageEvent;
import com.weltevel.tv.main.BaseMainActivity;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player guardian: while it runs it looks at the player every few seconds, and once playback
 * has stood still for a while it asks the main screen to replay (MessageEvent 4097). Only a
 * player that is meant to play counts: the main screen pauses it while another screen covers it.
 */
public class TVLiveService extends Service {

    static final long CHECK_MILLIS = 5000;
    /** Checks in a row without progress before a replay is asked for. */
    static final int STALLED_CHECKS = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastPosition = -1;
    private int stalled;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            BasePlayerManager manager = GSYVideoManager.instance().getCurPlayerManager();
            IMediaPlayer player = manager == null ? null : manager.getMediaPlayer();
            Activity screen = AppManager.getManager().currentActivity();
            boolean meantToPlay = player != null && screen instanceof BaseMainActivity
                    && ((BaseMainActivity) screen).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
            long position = meantToPlay ? player.getCurrentPosition() : -1;
            stalled = meantToPlay && position == lastPosition ? stalled + 1 : 0;
            lastPosition = position;
            if (stalled >= STALLED_CHECKS) {
                stalled = 0;
                EventBus.getDefault().post(new MessageEvent(4097));
            }
            handler.postDelayed(this, CHECK_MILLIS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_MILLIS);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
