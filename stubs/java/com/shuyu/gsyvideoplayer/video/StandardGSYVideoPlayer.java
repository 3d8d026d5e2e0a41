/*
 * Each startPlayLogic releases the previous player and registers the new manager with
 * GSYVideoManager. Listener callbacks compare their manager with the current one, so a released or
 * replaced player cannot change the state.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer's video view: a surface under the layout of getLayoutId(), playing
 * through the manager that PlayerFactory names, with the URL and headers set on it.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private static final int NORMAL = 0, PREPARING = 1, PLAYING = 2, AUTO_COMPLETE = 3, ERROR = 4;

    protected View mLoadingProgressBar;
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;

    private SurfaceView surfaceView;
    private String url;
    private Map<String, String> mapHeadData = new HashMap<>();
    private VideoAllCallBack videoAllCallBack;
    private BasePlayerManager playerManager;
    private int state = NORMAL;

    /**
     * fullFlag is ignored in this stub.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (getLayoutId() != 0) {
            inflate(context, getLayoutId(), this);
        }
        mLoadingProgressBar = findViewById(R.id.loading);
    }

    /**
     * Returns 0 in this stub, so only the bare surface is shown unless a subclass names a layout.
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * Stores only the URL; cacheWithPlay and title are ignored, and nothing loads until
     * startPlayLogic.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        return true;
    }

    public String getUrl() {
        return url;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        this.mapHeadData = mapHeadData == null ? new HashMap<>() : mapHeadData;
    }

    public Map<String, String> getMapHeadData() {
        return mapHeadData;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    /**
     * Plays the URL set with setUp from the start, through a new player of the chosen kind.
     */
    public void startPlayLogic() {
        release();
        BasePlayerManager manager = PlayerFactory.getPlayManager();
        playerManager = manager;
        GSYVideoManager.instance().setCurPlayerManager(manager);
        state = PREPARING;
        setViewShowState(mLoadingProgressBar, VISIBLE);
        if (videoAllCallBack != null) videoAllCallBack.onStartPrepared(url);
        try {
            manager.getMediaPlayer().play(getContext(), url, new HashMap<>(mapHeadData), surfaceView, new IMediaPlayer.Listener() {
                @Override
                public void onPrepared() {
                    if (playerManager != manager) return;
                    state = PLAYING;
                    setViewShowState(mLoadingProgressBar, GONE);
                    if (videoAllCallBack != null) videoAllCallBack.onPrepared(url);
                }

                @Override
                public void onCompletion() {
                    if (playerManager != manager) return;
                    state = AUTO_COMPLETE;
                    if (videoAllCallBack != null) videoAllCallBack.onAutoComplete(url);
                }

                @Override
                public void onError(String what) {
                    if (playerManager != manager) return;
                    state = ERROR;
                    if (videoAllCallBack != null) videoAllCallBack.onPlayError(url, what);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            state = ERROR;
            if (videoAllCallBack != null) videoAllCallBack.onPlayError(url, e.toString());
        }
    }

    public boolean isInPlayingState() {
        return state == PREPARING || state == PLAYING;
    }

    public long getNetSpeed() {
        BasePlayerManager manager = playerManager;
        return manager == null ? 0 : manager.getMediaPlayer().getNetSpeed();
    }

    public void release() {
        BasePlayerManager manager = playerManager;
        playerManager = null;
        state = NORMAL;
        if (manager != null) {
            if (GSYVideoManager.instance().getCurPlayerManager() == manager) {
                GSYVideoManager.instance().setCurPlayerManager(null);
            }
            manager.getMediaPlayer().release();
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * These gesture hooks do nothing in this stub, unlike the library's view, which reacts to
     * them.
     */
    protected void touchDoubleUp() {
    }

    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
    }
}
