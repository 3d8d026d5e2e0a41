package com.galvilor.core.p2p;

import java.util.List;

/**
 * Told what the engine downloads and which peers it has.
 */
public interface P2pStatisticsListener {

    /** Bytes just loaded over HTTP. */
    void onHttpDownloaded(long bytes);

    void onPeers(List<String> peers);
}
