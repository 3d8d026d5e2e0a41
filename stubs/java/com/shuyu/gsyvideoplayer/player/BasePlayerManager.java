package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer: a kind of player, with the player it plays through.
 */
public abstract class BasePlayerManager {
    private final IMediaPlayer mediaPlayer;

    protected BasePlayerManager(IMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
