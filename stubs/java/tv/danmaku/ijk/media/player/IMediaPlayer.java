package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.view.SurfaceView;

import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's player interface: one playback at a time, reported to a Listener
 * on the main thread.
 */
public interface IMediaPlayer {

    interface Listener {
        void onPrepared();

        void onCompletion();

        void onError(String what);
    }

    void play(Context context, String url, Map<String, String> headers, SurfaceView surface, Listener listener) throws Exception;

    boolean isPlaying();

    long getCurrentPosition();

    /** Bytes per second loaded since the last call. */
    long getNetSpeed();

    void pause();

    void resume();

    void release();
}
