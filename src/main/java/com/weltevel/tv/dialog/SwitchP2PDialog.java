/*
 * Offers a two-row on/off choice for P2P in a leanback VerticalGridView, with the current state
 * read from MMKVUtil under APP_P2P_ON_OFF. Choosing the row that is not already marked moves the
 * mark and closes the dialog. It then stores true for the on row or false for the off row, and
 * plays the current channel again on the hosting BaseMainActivity when one is current.
 * getOpenP2pAble is the static read of that same setting.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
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
import com.weltevel.tv.dialog.presenter.CommSwitchPresenter;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.main.bean.CommSwitchBean;
import com.weltevel.tv.utils.MMKVUtil;

import java.util.ArrayList;

/**
 * 切换P2P
 */
public class SwitchP2PDialog extends Dialog {
    public SwitchP2PDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public SwitchP2PDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected SwitchP2PDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Assigned after the presenter's click lambda is built. The lambda reads it only on a click,
     * and by then it is set.
     */
    ItemBridgeAdapter bridgeAdapter;
    /**
     * MMKV key holding the P2P flag. It is written in the click handler and read by
     * getOpenP2pAble.
     */
    private final static String APP_P2P_ON_OFF = "APP_P2P_ON_OFF";
    /**
     * Holds the two rows, which the click handler walks to clear every other mark.
     */
    ArrayList<CommSwitchBean> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_switch_p2p);
        setCanceledOnTouchOutside(false);

        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.CENTER); //可以调整显示的位置
            WindowManager.LayoutParams wl = w.getAttributes();
            wl.dimAmount = 0f;// 设置背景透明度0~1，0全透明，1不透明
            wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;// 宽度
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 高
            w.setBackgroundDrawableResource(android.R.color.transparent);
            w.setAttributes(wl);
        }

        VerticalGridView verticalGridView = findViewById(R.id.ry_menu_item);

        verticalGridView.setNumColumns(1);

        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(new CommSwitchPresenter(bean -> {
            // A click on the row that is already marked does nothing, so the setting is not
            // rewritten and the channel is not played again.
            if (!bean.isSelect) {
                for (CommSwitchBean commSwitchBean : dataList) {
                    commSwitchBean.isSelect = false;
                }
                bean.isSelect = true;
                bridgeAdapter.notifyDataSetChanged();

                SwitchP2PDialog.this.dismiss();
                // The on row has type 0, so its click stores true, and the off row (type 1) stores
                // false.
                MMKVUtil.setValue(SwitchP2PDialog.APP_P2P_ON_OFF, bean.type == 0);
                Context context = AppContext.getContextV7(getContext());
                if (context instanceof BaseMainActivity) {
                    if (((BaseMainActivity) context).getCurrChannelItemResponse() != null)
                        ((BaseMainActivity) context).playChannel(((BaseMainActivity) context).getCurrChannelItemResponse(), 0);
                }
            }
        }));

        bridgeAdapter = new ItemBridgeAdapter(arrayObjectAdapter);

        verticalGridView.setAdapter(bridgeAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAdapter);
        verticalGridView.setFocusable(true);
        verticalGridView.setFocusableInTouchMode(true);
        verticalGridView.requestFocus();
        verticalGridView.requestFocusFromTouch();
        // The saved flag picks which row starts marked: false marks the off row, while true or an
        // unset key marks the on row.
        boolean isOn = SwitchP2PDialog.getOpenP2pAble();
        CommSwitchBean on = new CommSwitchBean(0, getContext().getString(R.string.p2p_on),isOn);
        CommSwitchBean off = new CommSwitchBean(1, getContext().getString(R.string.p2p_off),!isOn);
        // Cleared first so the list holds exactly the two new rows.
        dataList.clear();
        dataList.add(on);
        dataList.add(off);
        arrayObjectAdapter.addAll(0, dataList);
    }

    public static boolean getOpenP2pAble() {
        try {
            // An unset key returns the default true. Any throw is printed and also yields true, so
            // P2P counts as on unless false was stored.
            return MMKVUtil.getValue(APP_P2P_ON_OFF, true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return true;
    }
}
