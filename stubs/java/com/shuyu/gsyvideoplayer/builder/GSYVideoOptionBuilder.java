/*
 * Collects only request headers and an event callback, and build copies just those two onto the
 * player; other options are accepted and dropped.
 */
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer: hands the options to a player.
 */
public class GSYVideoOptionBuilder {
    private Map<String, String> mapHeadData;
    private VideoAllCallBack videoAllCallBack;

    /** Playback is never cached here. */
    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        return this;
    }

    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> mapHeadData) {
        this.mapHeadData = mapHeadData;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        player.setMapHeadData(mapHeadData);
        player.setVideoAllCallBack(videoAllCallBack);
    }
}
