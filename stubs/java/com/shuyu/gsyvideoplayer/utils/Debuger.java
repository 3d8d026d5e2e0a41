package com.shuyu.gsyvideoplayer.utils;

/**
 * Stand-in for GSYVideoPlayer: its debug logging switch; this stand-in does not log.
 */
public class Debuger {
    public static void disable() {
    }
}
