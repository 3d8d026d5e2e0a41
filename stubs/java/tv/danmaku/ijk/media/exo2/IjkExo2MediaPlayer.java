/*
 * Builds a new ExoPlayer on each play call and counts the bytes its HTTP source loads, so that
 * getNetSpeed can report a rate.
 */
package tv.danmaku.ijk.media.exo2;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer's Exo player: ExoPlayer 2 fetching with the given headers. The
 * header allowCrossProtocolRedirects is a switch of the player's, not sent.
 */
public class IjkExo2MediaPlayer implements IMediaPlayer {

    private ExoPlayer player;
    private final AtomicLong loadedBytes = new AtomicLong();
    private long lastBytes;
    private long lastTime = SystemClock.elapsedRealtime();

    @Override
    public void play(Context context, String url, Map<String, String> headers, SurfaceView surface, Listener listener) {
        release();
        Map<String, String> requestHeaders = new HashMap<>(headers);
        boolean crossProtocol = "true".equals(requestHeaders.remove("allowCrossProtocolRedirects"));
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(crossProtocol)
                .setUserAgent(requestHeaders.remove("User-Agent"))
                .setDefaultRequestProperties(requestHeaders)
                .setTransferListener(new TransferListener() {
                    @Override
                    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    }

                    @Override
                    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    }

                    @Override
                    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
                        loadedBytes.addAndGet(bytesTransferred);
                    }

                    @Override
                    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    }
                });
        player = new ExoPlayer.Builder(context).setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory)).build();
        player.addListener(new Player.Listener() {
            private boolean prepared;

            @Override
            public void onPlaybackStateChanged(int state) {
                // STATE_READY comes back after every rebuffer, so the flag lets onPrepared fire
                // once.
                if (state == Player.STATE_READY && !prepared) {
                    prepared = true;
                    listener.onPrepared();
                } else if (state == Player.STATE_ENDED) {
                    listener.onCompletion();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                listener.onError(error.getMessage());
            }
        });
        if (surface != null) {
            player.setVideoSurfaceView(surface);
        }
        player.setMediaItem(MediaItem.fromUri(url));
        player.setPlayWhenReady(true);
        player.prepare();
    }

    public long getBufferedPosition() {
        return player == null ? 0 : player.getBufferedPosition();
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public synchronized long getNetSpeed() {
        long now = SystemClock.elapsedRealtime();
        long bytes = loadedBytes.get();
        // Rate since the previous call: 512000 bytes over 2000 ms gives 256000 bytes per second; a
        // second call in the same millisecond gives 0.
        long speed = now > lastTime ? (bytes - lastBytes) * 1000 / (now - lastTime) : 0;
        lastBytes = bytes;
        lastTime = now;
        return speed;
    }

    @Override
    public void pause() {
        if (player != null) player.pause();
    }

    @Override
    public void resume() {
        if (player != null) player.play();
    }

    @Override
    public void release() {
        if (player != null) player.release();
        player = null;
    }
}
