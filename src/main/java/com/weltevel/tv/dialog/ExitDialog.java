/*
 * Full-screen transparent exit prompt: confirm finishes the current BaseMainActivity, while the
 * button focused by default only closes the dialog. onCreate loads two QR images and the next
 * stored exit ad, rotating the stored ad list so each opening shows a different ad. show starts a
 * 15-second timer that closes the dialog, and dismiss cancels it; the two share mDisposable.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weltevel.baselib.AppManager;
import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.baselib.glide.GlideApp;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.main.response.AdResponse;
import com.weltevel.tv.main.utils.FileUtils;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.SplashExitAdUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ExitDialog  extends Dialog {

    public ExitDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public ExitDialog(Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected ExitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnimations);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(lp);
        }

        View confirmView = findViewById(R.id.tv_confirm);
        // The activity comes from the app's activity manager, not the dialog context. If the
        // current activity is not a BaseMainActivity, only the dialog closes.
        confirmView.setOnClickListener(v -> {
            dismiss();
            if(AppManager.getManager().currentActivity() instanceof BaseMainActivity){
                BaseMainActivity baseMainActivity=(BaseMainActivity)AppManager.getManager().currentActivity();
                baseMainActivity.finish();
            }

        });
        ImageView iv_image=findViewById(R.id.iv_image);
        ImageView iv_image1=findViewById(R.id.iv_image1);
        View tv_think=findViewById(R.id.tv_think);
        ImageView iv_ad_img=findViewById(R.id.iv_ad_img);

        // Focus starts here, so a select press right away only closes the dialog.
        tv_think.setFocusable(true);
        tv_think.setFocusableInTouchMode(true);
        tv_think.requestFocus();
        tv_think.requestFocusFromTouch();
        tv_think.setOnClickListener(v -> {
            dismiss();
        });
        String qrurl=MMKVUtil.getValue("return_qr","");

        GlideApp.with(AppContext.getInstance())
                .load(qrurl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(iv_image);
        String qrurl2 =MMKVUtil.getValue("return_qr2","");
        GlideApp.with(AppContext.getInstance())
                .load(qrurl2)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(iv_image1);

        // Runs at once on the calling thread. The first stored ad is shown and moved to the end
        // before the list is written back: [A, B, C] shows A and stores [B, C, A], while a single
        // ad is stored unchanged. Any exception while reading or rotating reaches the empty error
        // handler and leaves the ad image empty.
        Observable.just("").map(s -> {
            String adStr=MMKVUtil.getValue(SplashExitAdUtils.SPLASH_EXIT_AD_DATA_LIST_KEY, "");
            List<AdResponse> ads=JSON.parseArray(adStr,AdResponse.class);
            if(ads.size()>0){
                AdResponse adResponse=ads.get(0);
                try {
                    if(ads.size()>1){
                        ads.remove(0);
                        ads.add(adResponse);
                    }
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
                MMKVUtil.setValue(SplashExitAdUtils.SPLASH_EXIT_AD_DATA_LIST_KEY,JSON.toJSONString(ads));
                return adResponse;
            }
           return null;
        }).subscribe(adResponse -> {
            if(adResponse!=null){
                // The ad image loads only from a local file that exists; if the file is absent,
                // nothing is loaded.
                if(FileUtils.isFileExists(adResponse.getSplashExitAdFilePath())){
                    GlideApp.with(AppContext.getInstance())
                            .load(adResponse.getSplashExitAdFilePath())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(iv_ad_img);
                }
            }

        },throwable -> {

        });
    }
    /**
     * Timer for the automatic close; it is replaced on each show and released by dismiss.
     */
    private Disposable mDisposable;
    @Override
    public void show() {
        super.show();
        // Each show restarts the countdown, because any earlier timer is disposed first.
        dismissDisposable();
    }
    private void dismissDisposable(){
        if(mDisposable!=null){
            mDisposable.dispose();
            mDisposable=null;
        }
        // 15 × 1000 ms gives 15 seconds after the latest show, then dismiss runs, which also
        // disposes this same timer.
        mDisposable=Observable.just(0).delay(DateUtils.SECOND_IN_MILLIS*15, TimeUnit.MILLISECONDS).compose(SchedulerUtils.applyNewThreadSchedulers()).subscribe(integer -> {
            dismiss();
        }, throwable -> {
            
        });
    }
    @Override
    public void dismiss() {
        // Disposing here stops a leftover timer from closing the dialog again after it has already
        // been closed.
        super.dismiss();
        if(mDisposable!=null){
            mDisposable.dispose();
            mDisposable=null;
        }
    }
}
