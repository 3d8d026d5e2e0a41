/*
 * Makes a new android.media.MediaPlayer on each play call, prepares it asynchronously and starts
 * it as soon as it is prepared.
 */
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer: plays through the system's android.media.MediaPlayer.
 */
public class SystemPlayerManager extends BasePlayerManager {

    public SystemPlayerManager() {
        super(new SystemMediaPlayer());
    }

    static class SystemMediaPlayer implements IMediaPlayer {
        private MediaPlayer player;
        private boolean prepared;

        @Override
        public void play(Context context, String url, Map<String, String> headers, SurfaceView surface, Listener listener) throws Exception {
            release();
            MediaPlayer mediaPlayer = new MediaPlayer();
            player = mediaPlayer;
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
                listener.onPrepared();
            });
            mediaPlayer.setOnCompletionListener(mp -> listener.onCompletion());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                listener.onError("MediaPlayer error " + what + "/" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            });
            mediaPlayer.setDataSource(context, Uri.parse(url), headers);
            if (surface != null && surface.getHolder().getSurface() != null && surface.getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(surface.getHolder());
            }
            mediaPlayer.prepareAsync();
        }

        @Override
        public boolean isPlaying() {
            return player != null && prepared && player.isPlaying();
        }

        @Override
        public long getCurrentPosition() {
            return player != null && prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public long getNetSpeed() {
            return 0;
        }

        @Override
        public void pause() {
            if (isPlaying()) player.pause();
        }

        @Override
        public void resume() {
            // MediaPlayer.start is invalid before preparation finishes, so resume waits for the
            // prepared flag.
            if (player != null && prepared && !player.isPlaying()) player.start();
        }

        @Override
        public void release() {
            if (player != null) player.release();
            player = null;
            prepared = false;
        }
    }
}
