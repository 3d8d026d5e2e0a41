package com.shuyu.gsyvideoplayer.utils;

/**
 * Stand-in for GSYVideoPlayer: the hardware-decoding switch. The players here always take the
 * decoders the system offers, so the switch changes nothing.
 */
public class GSYVideoType {
    public static void enableMediaCodec() {
    }

    public static void disableMediaCodec() {
    }
}
