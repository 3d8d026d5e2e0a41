package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for GSYVideoPlayer: which kind of player the next playback uses.
 */
public class PlayerFactory {
    private static Class<? extends BasePlayerManager> playManager = SystemPlayerManager.class;

    public static void setPlayManager(Class<? extends BasePlayerManager> manager) {
        playManager = manager;
    }

    /** A new manager of the chosen kind. */
    public static BasePlayerManager getPlayManager() {
        try {
            return playManager.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
