/*
 * Lists the current channel's alternative play URLs, taken from the hosting BaseMainActivity, in a
 * leanback vertical grid. Choosing a row closes the dialog, marks that row selected and restarts
 * playback with its URL. D-pad up and down wrap around between the first and last rows.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.weltevel.tv.dialog.presenter.ChanelResoPresenter;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.main.bean.ChannelPlayUrlBean;

import java.util.ArrayList;

public class ChanelResolutionUrlDialog extends Dialog {

    VerticalGridView ry_menu_item;
    ItemBridgeAdapter bridgeAdapter;
    /**
     * Mirrors the grid rows and also holds their isSelect flags; it is filled only when the
     * channel has more than one URL.
     */
    ArrayList<ChannelPlayUrlBean> dataList = new ArrayList<ChannelPlayUrlBean>();

    public ChanelResolutionUrlDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public ChanelResolutionUrlDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected ChanelResolutionUrlDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chanel_resolution);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // An alpha of 0.9 makes the whole window slightly translucent.
        params.alpha = 0.9f;
        window.setAttributes(params);
        ry_menu_item = findViewById(R.id.ry_menu_item);
        // The dialog is dismissed first, then the activity is resolved through
        // AppContext.getContextV7. Every row's flag is cleared and onStartPlay is called for each
        // row whose URL equals the chosen one.
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new ChanelResoPresenter(channelPlayUrlBean -> {
            dismiss();
            Context selectContext = AppContext.getContextV7(getContext());
            if (selectContext instanceof BaseMainActivity) {
                BaseMainActivity selectActivity = (BaseMainActivity) selectContext;
                if (null != selectActivity.getCurrChannelItemResponse()) {
                    for (int pp = 0; pp < dataList.size(); pp++) {
                        dataList.get(pp).isSelect = false;
                        if (TextUtils.equals(channelPlayUrlBean.playUrl, dataList.get(pp).playUrl)) {
                            dataList.get(pp).isSelect = true;
                            selectActivity.onStartPlay(channelPlayUrlBean.playUrl);
                        }
                    }
                }
            }
        }));
        bridgeAdapter = new ItemBridgeAdapter(adapter);
        ry_menu_item.setAdapter(bridgeAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAdapter);
        ry_menu_item.setFocusable(true);
        ry_menu_item.setFocusableInTouchMode(true);
        // Focus is requested so that the D-pad acts on the list as soon as the dialog opens.
        ry_menu_item.requestFocus();
        ry_menu_item.requestFocusFromTouch();
        Context context = AppContext.getContextV7(getContext());
        if (context instanceof BaseMainActivity) {
            BaseMainActivity baseMainActivity = (BaseMainActivity) context;
            if (null != baseMainActivity.getCurrChannelItemResponse()) {
                // With one URL or none the grid stays empty, since there is nothing to switch to.
                if (baseMainActivity.getCurrChannelItemResponse().getPlayUrlList().size() > 1) {
                    dataList.clear();
                    dataList.addAll(baseMainActivity.getCurrChannelItemResponse().getPlayUrlList());
                    adapter.addAll(0, dataList);
                }
            }
        }
    }

    public Boolean onSetFirst() {
        // Wraps up-navigation from the first row to the last, e.g. with 3 URLs position 0 becomes
        // 2; it returns true only when it moved the selection.
        int lastPos = dataList.size() - 1;
        ////////前一个
        if (ry_menu_item.getSelectedPosition() == 0) {
            ry_menu_item.setSelectedPosition(lastPos);
            return true;///表示捕获了
        }
        return false;
    }


    /**
     * Wraps down-navigation from the last row to the first, e.g. with 3 URLs position 2 becomes 0.
     */
    public Boolean onSetLast() {
        int lastPos = dataList.size() - 1;
        if (ry_menu_item.getSelectedPosition() == lastPos) {
            ry_menu_item.setSelectedPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (onSetFirst()) return true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (onSetLast()) return true;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
