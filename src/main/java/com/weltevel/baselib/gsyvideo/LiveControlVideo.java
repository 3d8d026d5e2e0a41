/*
 * Extends the GSY standard player with a live-stream layout that shows a video name and a network
 * speed label. While the loading view is visible, an interval poll reads the player's network
 * speed once a second and writes it to the speed label. Hiding the loading view or detaching from
 * the window disposes that poll. Double-tap is ignored, and full-screen drags cannot change
 * position, volume or brightness.
 */
package com.weltevel.baselib.gsyvideo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.baselib.log.LogUtils;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.ubdata.hdtv.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * <p>Description  :播放器.</p>
 */
public class LiveControlVideo extends StandardGSYVideoPlayer {
    /**
     * Found in init; if the layout lacks the id it stays null, and setVideoName's catch absorbs
     * the resulting exception.
     */
    private TextView tv_video_name;
    private TextView tv_net_speed;

    /**
     * Non-null only while a speed poll is running; startLoadAnimation sets it and
     * clearLoadAnimation disposes and clears it.
     */
    private Disposable mNetSpeedDisposable;

    public LiveControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LiveControlVideo(Context context) {
        super(context);
    }

    public LiveControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        try {
            tv_video_name = findViewById(R.id.tv_video_name);
            tv_net_speed = findViewById(R.id.tv_net_speed);
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    @Override
    public int getLayoutId() {
        // The layout must contain the tv_video_name and tv_net_speed ids that init looks up.
        return R.layout.layout_live_control_video;
    }

    public void setVideoName(String videoName){
        try {
            tv_video_name.setText(videoName);
            // Resets the label to the loading text so a previous stream's speed is not shown; the
            // poll replaces it only with non-empty values.
            tv_net_speed.setText(getResources().getString(R.string.loading_str));
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 加载动画
     */
    private void startLoadAnimation(){
        try {
            // Disposes any earlier poll first, so repeated VISIBLE calls still leave just one
            // subscription.
            clearLoadAnimation();
            // An initial delay of 0 takes the first sample at once, then one every 1000 ms.
            mNetSpeedDisposable = Observable.interval(0,1000, TimeUnit.MILLISECONDS)
                    .map(aLong ->{
                        try {
                            long lSpeed = getNetSpeed();
                            // A speed of 0 or less maps to an empty string; a positive value is
                            // formatted by CommonUtil.getTextSpeed.
                            return (lSpeed>0)? CommonUtil.getTextSpeed(lSpeed):"";
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    })
                    .compose(SchedulerUtils.applyNewThreadSchedulers())
                    .subscribe(speed -> {
                        // Empty values are skipped, so the loading text stays until a positive
                        // speed is measured.
                        if (!TextUtils.isEmpty(speed)){
                            tv_net_speed.setText(speed);
                        }
                    }, throwable -> {

                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void clearLoadAnimation(){
        try {
            // The null check allows repeat calls; nulling the field marks that no poll is running.
            if (mNetSpeedDisposable!=null) {
                mNetSpeedDisposable.dispose();
                mNetSpeedDisposable = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // 设置直播控制view展示 & 隐藏
        if (view!=null && view.getId()== R.id.loading){
            switch (visibility) {
                case View.GONE:
                case View.INVISIBLE:
                    clearLoadAnimation();
                    LogUtils.i("LiveControlVideo_loading==","GONE");
                    break;
                case View.VISIBLE:
                    startLoadAnimation();
                    LogUtils.i("LiveControlVideo_loading==","VISIBLE");
                    break;
            }
        }
        // The parent still applies the visibility for every view, including the loading view.
        super.setViewShowState(view, visibility);
    }

    @Override
    protected void touchDoubleUp() {
        // 双击暂停，屏蔽事件
    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        // The parent sets the gesture flags from the deltas first; clearing them afterwards makes
        // full-screen drags do nothing.
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        // 不需要快进事件
        mChangePosition = false;
        mChangeVolume = false;
        mBrightness = false;
    }

    public void setLoadingVisibility(int visibility){
        // Routing through setViewShowState starts or stops the poll together with the spinner's
        // visibility.
        if (mLoadingProgressBar!=null)
            setViewShowState(mLoadingProgressBar, visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops polling once the view leaves the window, so the interval no longer writes to a
        // detached label.
        clearLoadAnimation();
    }
}
