/*
 * Lets the user choose whether private channels are open or hidden. The choice is stored in MMKV
 * under "Channel_Private_Sate", with 0 meaning open and 1 meaning hide. The current choice lives
 * in the isSelect flags of two FeedBackBean rows shown in a one-column grid. Confirm writes the
 * value and then asks the hosting BaseMainActivity to apply it through setChanelPrivateSwitch.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.main.bean.FeedBackBean;
import com.weltevel.tv.utils.MMKVUtil;

import java.util.ArrayList;

public class ChannelPrivateDialog extends Dialog {

    ItemBridgeAdapter bridgeAdapter;
    ArrayList<FeedBackBean> dataList = new ArrayList<FeedBackBean>();

    public ChannelPrivateDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public ChannelPrivateDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected ChannelPrivateDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_channel_private_player);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        VerticalGridView verticalGridView = findViewById(R.id.ry_menu_item);
        verticalGridView.setNumColumns(1);
        // The click handler keeps exactly one row selected. bridgeAdapter is assigned below,
        // before any click can arrive.
        ArrayObjectAdapter gridAdapter = new ArrayObjectAdapter(new FeedBackPresenter(new FeedBackPresenter.OnItemClickListener() {
            @Override
            public void OnItemClick(FeedBackBean itemSub) {
                for (FeedBackBean feedBackBean : dataList) {
                    feedBackBean.isSelect = false;
                }
                itemSub.isSelect = true;
                // The rows are rebound so the presenter redraws which one is highlighted.
                bridgeAdapter.notifyDataSetChanged();
            }
        }));
        bridgeAdapter = new ItemBridgeAdapter(gridAdapter);
        verticalGridView.setAdapter(bridgeAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAdapter);
        verticalGridView.setFocusable(true);
        verticalGridView.setFocusableInTouchMode(true);
        verticalGridView.requestFocus();
        verticalGridView.requestFocusFromTouch();
        //////设置添加数据
        int privateState = MMKVUtil.getValue("Channel_Private_Sate", 0);
        FeedBackBean openItem = new FeedBackBean();
        // Confirm decides by fid, with "0" meaning open and "1" meaning hide, not by the row's
        // title.
        openItem.fid = "0";
        openItem.title = getContext().getString(R.string.open_str);
        openItem.isSelect = privateState == 0;
        FeedBackBean hideItem = new FeedBackBean();
        hideItem.fid = "1";
        hideItem.title = getContext().getString(R.string.hide_str);
        hideItem.isSelect = privateState == 1;
        dataList.clear();
        dataList.add(openItem);
        dataList.add(hideItem);
        // Both rows are added in one call, open first.
        gridAdapter.addAll(0, dataList);
        //////取消時操作按鈕
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });
        //////確認時操作按鈕
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // If the context does not resolve to a BaseMainActivity, nothing is stored and the
            // dialog just closes.
            dismiss();
            Context context = AppContext.getContextV7(getContext());
            if (context instanceof BaseMainActivity) {
                BaseMainActivity baseMainActivity = (BaseMainActivity) context;
                FeedBackBean selected = null;
                // Should several rows be flagged, the last one wins.
                for (FeedBackBean feedBackBean : dataList) {
                    if (feedBackBean.isSelect) {
                        selected = feedBackBean;
                    }
                }
                // Anything other than a selected open row stores 1, e.g. with no row selected the
                // result is hide.
                if (null != selected && TextUtils.equals(selected.fid, "0")) {///////显示
                    MMKVUtil.setValue("Channel_Private_Sate", 0);
                } else {////隐藏
                    MMKVUtil.setValue("Channel_Private_Sate", 1);
                }
                //////设置频道显隐藏
                baseMainActivity.setChanelPrivateSwitch();
            }
        });
    }
}
