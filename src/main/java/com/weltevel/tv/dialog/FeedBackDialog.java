/*
 * Lets the viewer report a problem with the current channel by choosing one reason from a
 * three-column grid. onCreate loads the reasons from storage into return_feedback, which the grid,
 * the click handler and the send step all share. Clicking a reason makes it the only selected one.
 * Confirm closes the dialog and sends that reason with the current channel's id, trying each API
 * host in turn. dismiss cancels only the pending reason load.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.weltevel.baselib.api.Networks;
import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.main.bean.FeedBackBean;
import com.weltevel.tv.main.response.ChannelItemResponse;
import com.weltevel.tv.utils.MMKVUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class FeedBackDialog  extends Dialog {
    public FeedBackDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public FeedBackDialog(Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected FeedBackDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    ItemBridgeAdapter bridgeAdapter;
    ArrayObjectAdapter gridAdapter;
    /**
     * Shared list of reasons; the isSelect flag on its entries carries the choice from the grid to
     * the send step.
     */
    ArrayList<FeedBackBean>return_feedback=new ArrayList<>();
    /**
     * Subscription of the reason load, cancelled by dismiss. The send request is not kept here and
     * runs to its end after the dialog closes.
     */
    Disposable mDisposable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feed_back_player);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0f;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(lp);
        }

        VerticalGridView ry_menu_item = findViewById(R.id.ry_menu_item);
        ry_menu_item.setNumColumns(3);
        gridAdapter=new ArrayObjectAdapter(new FeedBackPresenter(data -> {
            // Clears every flag before setting the clicked one, so at most one reason is marked;
            // the whole grid is refreshed to show the change.
            for(FeedBackBean feedBackBean0:return_feedback){
                feedBackBean0.isSelect=false;
            }
            data.isSelect=true;
            bridgeAdapter.notifyDataSetChanged();
        }));

        bridgeAdapter=new ItemBridgeAdapter(gridAdapter);
        ry_menu_item.setAdapter(bridgeAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAdapter);
        ry_menu_item.setFocusable(true);
        ry_menu_item.setFocusableInTouchMode(true);
        ry_menu_item.requestFocus();
        ry_menu_item.requestFocusFromTouch();
        // The list is cleared and refilled from the stored JSON before it is emitted. Any failure,
        // including a parse failure, reaches the empty error handler and leaves the grid empty. If
        // dismiss runs before the result arrives, the grid is not filled.
        mDisposable=Observable.just(0).map(integer -> {
            try{
                String return_feedbackStr=MMKVUtil.getValue("return_feedback", "");
                return_feedback.clear();
                return_feedback.addAll(JSON.parseArray(return_feedbackStr,FeedBackBean.class));

            }catch (Throwable throwable){
                throw throwable;
            }
            return return_feedback;
        }).compose(SchedulerUtils.applyNewThreadSchedulers()).subscribe(feedBackBeans ->
               gridAdapter.addAll(0,return_feedback)
        ,throwable -> {});
        View cancel=findViewById(R.id.tv_cancel);

        cancel.setOnClickListener(v -> {
            dismiss();
        });
        View confirm=findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(v -> {
            dismiss();
            Context appCompatActivity= AppContext.getContextV7(getContext());
            if(appCompatActivity instanceof BaseMainActivity){
                BaseMainActivity baseMainActivity=(BaseMainActivity)appCompatActivity;
                ChannelItemResponse channelItemResponse=baseMainActivity.getCurrChannelItemResponse();
                // Without a current channel no feedback is sent.
                if(channelItemResponse==null){
                    return;
                }
                String cid=channelItemResponse.id;
                // The work goes through the SchedulerUtils transformer rather than running inside
                // the click, because execute below blocks until a host answers.
                Observable.just(0).map(integer -> {
                try{
                    ArrayList<String> apiurls= AppContext.getApiUrls();
                    FeedBackBean feedBackBean=null;
                    // If several entries were marked, the last one wins.
                    for(FeedBackBean feedBackBean0:return_feedback){
                        if(feedBackBean0.isSelect){
                            feedBackBean=feedBackBean0;
                        }
                    }
                    // With no reason picked, nothing is sent.
                    if(feedBackBean==null){
                        return return_feedback;
                    }
                    // Try each API host until one accepts the feedback
                    for(int i=0;i<apiurls.size();i++){
                        String baseUrl = String.format("%s/%s", apiurls.get(i), AppContext.getInstance().getString(R.string.UBLIVE_GET_FEEDBACK_URL));
                        try{
                            Call<ResponseBody> responseResponseBodyCall=Networks.getInstance().getApi().getfeedback(baseUrl,cid,feedBackBean.fid);
                            // A host counts as done once the call returns and its body is read.
                            // For an unsuccessful HTTP status Retrofit gives a null body, so
                            // reading it throws and the next host is tried; network errors do the
                            // same. With three hosts, if the first fails and the second answers,
                            // the third is never called. If every host fails, the loop simply
                            // ends.
                            Response<ResponseBody> responseResponse= responseResponseBodyCall.execute();
                            responseResponse.body().string();
                            break;
                        }catch (Throwable throwable){
                            throwable.printStackTrace();
                        }
                    }

                }catch (Throwable throwable){
                    throw throwable;
                }
                return return_feedback;
                }).compose(SchedulerUtils.applyNewThreadSchedulers()).subscribe(feedBackBeans -> {

                },throwable -> {

                });
            }

        });
    }

    @Override
    public void dismiss() {
        // Disposes the reason load only; the send started by confirm is not affected.
        super.dismiss();
        if(mDisposable!=null){
            mDisposable.dispose();
        }
    }
}
