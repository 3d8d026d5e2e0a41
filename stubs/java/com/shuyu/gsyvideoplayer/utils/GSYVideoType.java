package com.shuyu.gsyvideoplayer.utils;

/**
 * Stand-in for GSYVideoPlayer: whether hardware decoding is asked for.
 */
public class GSYVideoType {
    private static boolean mediaCodec;

    public static void enableMediaCodec() {
        mediaCodec = true;
    }

    public static void disableMediaCodec() {
        mediaCodec = false;
    }

    public static boolean isMediaCodec() {
        return mediaCodec;
    }
}
