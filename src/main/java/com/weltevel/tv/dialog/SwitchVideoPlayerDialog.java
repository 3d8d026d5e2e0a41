/*
 * Lets the user choose between the system player and the Exo2 player for GSYVideoPlayer, shown as
 * two rows. Each row's first mark comes from the PlayerFactory's current manager. Clicking a row
 * only moves the mark. Confirm reads the marked row, releases all videos, installs the chosen
 * manager, saves its type under "PlayerType" with MMKVUtil and asks the hosting BaseMainActivity
 * to start playback again. Cancel closes without changing the player.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.weltevel.tv.dialog.presenter.CommSwitchPresenter;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.main.bean.CommSwitchBean;
import com.weltevel.tv.utils.MMKVUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

import java.util.ArrayList;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 切换播放器
 */
public class SwitchVideoPlayerDialog extends Dialog {
    public SwitchVideoPlayerDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public SwitchVideoPlayerDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected SwitchVideoPlayerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    ArrayList<CommSwitchBean> dataList = new ArrayList<>();
    ItemBridgeAdapter bridgeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_switch_video_player);

        setCanceledOnTouchOutside(false);

        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.CENTER); // //设置对话框位置
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高
        lp.alpha = 0.9f; //设置本身透明度
        mWindow.setAttributes(lp);

        VerticalGridView verticalGridView = findViewById(R.id.ry_menu_item);

        verticalGridView.setNumColumns(1);

        // Unlike the P2P dialog, a click only marks the row; nothing is applied until Confirm.
        // Clicking the marked row again just marks it again.
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(new CommSwitchPresenter(bean -> {
            for (CommSwitchBean commSwitchBean : dataList) {
                commSwitchBean.isSelect = false;
            }
            bean.isSelect = true;
            bridgeAdapter.notifyDataSetChanged();
        }));

        bridgeAdapter = new ItemBridgeAdapter(arrayObjectAdapter);

        verticalGridView.setAdapter(bridgeAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAdapter);
        verticalGridView.setFocusable(true);
        verticalGridView.setFocusableInTouchMode(true);
        verticalGridView.requestFocus();
        verticalGridView.requestFocusFromTouch();
        dataList.clear();

        // A row starts marked only if the current manager is an instance of that row's manager
        // class. With any other manager installed, neither row starts marked.
        boolean isSys = PlayerFactory.getPlayManager() instanceof SystemPlayerManager;
        CommSwitchBean sys = new CommSwitchBean(0, getContext().getString(R.string.sys_player_str),isSys);
        boolean isExo = PlayerFactory.getPlayManager() instanceof Exo2PlayerManager;
        CommSwitchBean exo = new CommSwitchBean(1, getContext().getString(R.string.exo_player_str),isExo);

        dataList.add(sys);
        dataList.add(exo);
        arrayObjectAdapter.addAll(0, dataList);
        findViewById(R.id.tv_cancel).setOnClickListener((view -> {
            dismiss();
        }));
        findViewById(R.id.tv_confirm).setOnClickListener((view -> {
            dismiss();

            // The first marked row wins. If none is marked, as when the current manager is neither
            // kind and nothing was clicked, Confirm only closes the dialog.
            CommSwitchBean selected = null;
            for (CommSwitchBean commSwitchBean : dataList) {
                if (commSwitchBean.isSelect) {
                    selected = commSwitchBean;
                    break;
                }
            }
            if (selected != null) {
                // Videos are released before the manager changes, so the old manager's player is
                // let go first.
                GSYVideoManager.releaseAllVideos();
                // Type 0 selects the system player, and any other type falls to Exo2. Confirming
                // the player already in use still releases and restarts playback.
                if (selected.type == 0) {
                    PlayerFactory.setPlayManager(SystemPlayerManager.class);
                    // The stored number matches the row type: 0 for system, 1 for Exo2.
                    MMKVUtil.setValue("PlayerType", 0);
                } else {
                    PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                    MMKVUtil.setValue("PlayerType", 1);
                }
                // Playback restarts only when the context from AppContext.getContextV7 is a
                // BaseMainActivity.
                Context context = AppContext.getContextV7(getContext());
                if (context instanceof BaseMainActivity) {
                    ((BaseMainActivity) context).startPlayLogic();
                }
            }
        }));

    }
}
