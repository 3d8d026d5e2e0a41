/*
 * Keeps one current player manager, which the static pause, resume and release calls act on.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

/**
 * Stand-in for GSYVideoPlayer: holds the player manager in use.
 */
public class GSYVideoManager {

    public static final String TAG = "GSYVideoManager";
    private static final GSYVideoManager instance = new GSYVideoManager();
    private volatile BasePlayerManager curPlayerManager;

    public static GSYVideoManager instance() {
        return instance;
    }

    public BasePlayerManager getCurPlayerManager() {
        return curPlayerManager;
    }

    public void setCurPlayerManager(BasePlayerManager manager) {
        curPlayerManager = manager;
    }

    public static void onPause() {
        BasePlayerManager manager = instance.curPlayerManager;
        if (manager != null) manager.getMediaPlayer().pause();
    }

    /**
     * The seek flag is ignored in this stub; playback simply resumes from where the player paused.
     */
    public static void onResume(boolean seek) {
        BasePlayerManager manager = instance.curPlayerManager;
        if (manager != null) manager.getMediaPlayer().resume();
    }

    public static void releaseAllVideos() {
        BasePlayerManager manager = instance.curPlayerManager;
        instance.curPlayerManager = null;
        if (manager != null) manager.getMediaPlayer().release();
    }
}
