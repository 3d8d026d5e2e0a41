package com.shuyu.gsyvideoplayer.utils;

import java.util.Locale;

/**
 * Stand-in for GSYVideoPlayer: the speed label.
 */
public class CommonUtil {
    /** Bytes per second as "12 KB/s" or "1.5 MB/s". */
    public static String getTextSpeed(long speed) {
        if (speed < 1024 * 1024) {
            return (speed / 1024) + " KB/s";
        }
        return String.format(Locale.US, "%.1f MB/s", speed / (1024f * 1024f));
    }
}
