/*
 * Configures and starts the P2P engine with fixed tracker, signaling and cache settings, then
 * registers a player interactor that reports playback state back to the engine. init builds the
 * config, initializes the engine with the application context and key, and only afterwards
 * installs the interactor on the engine instance. Both interactor callbacks read the media player
 * that the GSY video manager currently holds, and fall back to the interactor's defaults when that
 * player isn't an IjkExo2MediaPlayer.
 */
package com.weltevel.tv.utils;

import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.PlayerInteractor;
import com.galvilor.core.utils.LogLevel;
import com.galvilor.sdk.P2pEngine;
import com.weltevel.tv.AppContext;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import tv.danmaku.ijk.media.exo2.IjkExo2MediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * P2P
 */
public class P2pUtils {
    /**
     * Connection settings read only by init: the key goes to P2pEngine.init, and the URLs and
     * tracker IP go into the config builder.
     */
    private static final String P2P_APP_KEY = "YOUR_P2P_APP_KEY";
    private static final String ANNOUNCE_URL = "https://tracker.live-p2p.example:9966/v1";
    private static final String SIGNALER_URL = "ws://signal.live-p2p.example:8077";
    private static final String P2P_TRACKER_IP = "203.0.113.10";


    public static void init() {
        // The tag joins a fixed prefix and the app version name with an underscore; if the version
        // lookup fails, getSelfVersionName gives an empty string and the tag ends in a bare
        // underscore.
        P2pConfig p2PConfig = new P2pConfig.Builder()
                .alternativeTrackerIp(P2P_TRACKER_IP)
                .logEnabled(false)
                .logLevel(LogLevel.WARN)
                .withTag(String.format("%s_%s", "UBLIVE_TV", PackageUtils.getSelfVersionName()))
                .announce(ANNOUNCE_URL)
                .wsSignalerAddr(SIGNALER_URL)
                .localPortMp4(-1)
                .localPortDash(-1)
                .sharePlaylist(true)
                .memoryCacheCountLimit(10)
                .p2pEnabled(true)
                .useHttpRange(true)
                .isSetTopBox(true)
                .build();

        P2pEngine.init(AppContext.getInstance(), P2P_APP_KEY, p2PConfig);

        P2pEngine.getInstance().setPlayerInteractor(new PlayerInteractor() {
            /**
             * 请注意，必须放在 P2pEngine 初始化之后设置
             * @return 缓冲区长度 毫秒
             */
            @Override
            public long onBufferedDuration() {
                try {
                    IMediaPlayer iMediaPlayer = GSYVideoManager.instance().getCurPlayerManager().getMediaPlayer();
                    if (iMediaPlayer instanceof IjkExo2MediaPlayer) {
                        IjkExo2MediaPlayer ijkExo2MediaPlayer = (IjkExo2MediaPlayer) iMediaPlayer;
                        // Buffered duration is how far the buffer reaches past the playhead:
                        // buffered position 12000 ms and current position 9000 ms give 3000 ms.
                        return ijkExo2MediaPlayer.getBufferedPosition() - ijkExo2MediaPlayer.getCurrentPosition();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Reached when the current player is some other type or any lookup throws, for
                // example before a player manager exists, so the engine receives the default
                // value.
                return super.onBufferedDuration();
            }

            /**
             * 请注意，必须放在 P2pEngine 初始化之后设置
             * @return 当前播放时间 毫秒
             */
            @Override
            public long onCurrentPosition() {
                try {
                    IMediaPlayer iMediaPlayer = GSYVideoManager.instance().getCurPlayerManager().getMediaPlayer();
                    if (iMediaPlayer instanceof IjkExo2MediaPlayer) {
                        IjkExo2MediaPlayer ijkExo2MediaPlayer = (IjkExo2MediaPlayer) iMediaPlayer;
                        return ijkExo2MediaPlayer.getCurrentPosition();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Same fallback as above when no IjkExo2MediaPlayer is current or the lookup
                // throws.
                return super.onCurrentPosition();
            }
        });
    }
}
