package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for GSYVideoPlayer's ijkplayer, a native player that is not here: only its log switch.
 */
public class IjkPlayerManager {
    public static void setLogLevel(int logLevel) {
    }
}
