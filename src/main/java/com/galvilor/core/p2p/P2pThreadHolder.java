package com.galvilor.core.p2p;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The engine's own thread, on which it asks the player about its buffer.
 */
public class P2pThreadHolder {

    private static final HandlerThread thread = new HandlerThread("p2p");
    public static final Handler handler;

    static {
        thread.start();
        handler = new Handler(thread.getLooper());
    }
}
