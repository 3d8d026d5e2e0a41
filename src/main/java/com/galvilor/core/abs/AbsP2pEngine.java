package com.galvilor.core.abs;

import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;

/**
 * Base of the engine's per-stream parts: the config they run under and where they report.
 */
public abstract class AbsP2pEngine {

    public P2pConfig p2pConfig;
    protected final P2pStatisticsListener listener;
    protected final boolean isLive;

    protected AbsP2pEngine(P2pConfig config, P2pStatisticsListener listener, boolean isLive) {
        this.p2pConfig = config;
        this.listener = listener;
        this.isLive = isLive;
    }

    public abstract void clearInitialDelay();

    /** Milliseconds of media the player holds ahead of its position. */
    public abstract long estimateBufferedDuration();
}
