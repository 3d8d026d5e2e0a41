/*
 * Holds the engine's settings as a view over the Builder that made it: build() hands the Builder
 * itself to the private constructor, and each getter reads the Builder's field when it is called.
 * So a Builder changed after build() also changes every config already built from it. Only the
 * player interactor is kept on the config itself and can be set after building. Of the Builder's
 * settings, only the MP4 port, the DASH port and the P2P switch can be read back here.
 */
package com.galvilor.core.p2p;

import com.galvilor.core.utils.LogLevel;

/**
 * The engine's settings, made with its Builder. A local port of -1 leaves that kind of stream
 * out of the engine.
 */
public class P2pConfig {

    /**
     * Held by reference, not copied, so the getters below always see the Builder's current values.
     */
    private final Builder builder;
    /**
     * Not part of the Builder; it stays null until setPlayerInteractor is called.
     */
    private PlayerInteractor playerInteractor;

    private P2pConfig(Builder builder) {
        this.builder = builder;
    }

    public PlayerInteractor getPlayerInteractor() {
        return playerInteractor;
    }

    public void setPlayerInteractor(PlayerInteractor playerInteractor) {
        this.playerInteractor = playerInteractor;
    }

    public int getLocalPortMp4() {
        return builder.localPortMp4;
    }

    public int getLocalPortDash() {
        return builder.localPortDash;
    }

    public boolean isP2pEnabled() {
        return builder.p2pEnabled;
    }

    public static class Builder {
        private String alternativeTrackerIp;
        private boolean logEnabled;
        /**
         * WARN unless the caller picks another level.
         */
        private LogLevel logLevel = LogLevel.WARN;
        private String tag;
        private String announce;
        private String wsSignalerAddr;
        private int localPortMp4;
        private int localPortDash;
        private boolean sharePlaylist;
        private int memoryCacheCountLimit;
        /**
         * P2P is on unless it is turned off, while both ports default to 0 and not -1, so leaving
         * a stream kind out takes an explicit -1.
         */
        private boolean p2pEnabled = true;
        private boolean useHttpRange;
        private boolean isSetTopBox;

        public Builder alternativeTrackerIp(String ip) {
            alternativeTrackerIp = ip;
            return this;
        }

        public Builder logEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder logLevel(LogLevel level) {
            logLevel = level;
            return this;
        }

        public Builder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder announce(String url) {
            announce = url;
            return this;
        }

        public Builder wsSignalerAddr(String url) {
            wsSignalerAddr = url;
            return this;
        }

        public Builder localPortMp4(int port) {
            localPortMp4 = port;
            return this;
        }

        public Builder localPortDash(int port) {
            localPortDash = port;
            return this;
        }

        public Builder sharePlaylist(boolean share) {
            sharePlaylist = share;
            return this;
        }

        public Builder memoryCacheCountLimit(int limit) {
            memoryCacheCountLimit = limit;
            return this;
        }

        public Builder p2pEnabled(boolean enabled) {
            p2pEnabled = enabled;
            return this;
        }

        public Builder useHttpRange(boolean use) {
            useHttpRange = use;
            return this;
        }

        public Builder isSetTopBox(boolean setTopBox) {
            isSetTopBox = setTopBox;
            return this;
        }

        /**
         * Each call wraps this same Builder, so configs built from one Builder share its later
         * changes.
         */
        public P2pConfig build() {
            return new P2pConfig(this);
        }
    }
}
