package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

/**
 * Stand-in for GSYVideoPlayer's Exo module: plays through ExoPlayer 2.
 */
public class Exo2PlayerManager extends BasePlayerManager {
    public Exo2PlayerManager() {
        super(new IjkExo2MediaPlayer());
    }
}
