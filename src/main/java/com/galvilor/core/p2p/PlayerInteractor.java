package com.galvilor.core.p2p;

/**
 * What the engine asks the player. -1 means the player does not say.
 */
public abstract class PlayerInteractor {

    public long onBufferedDuration() {
        return -1;
    }

    public long onCurrentPosition() {
        return -1;
    }
}
