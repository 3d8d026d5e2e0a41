/*
 * Shows the most-played channels in a focusable vertical list and records channel plays for that
 * list. onCreate reads the stored channel list through getCommChannelList, orders it by play_count
 * and hands the top entries to the grid. Picking an entry closes the dialog and asks the hosting
 * BaseMainActivity to play it. saveCommChannel writes a play back to the same storage key after a
 * 60-second delay, and disposableCommChannel cancels that pending write through the shared static
 * mDisposable. Up and down keys wrap the selection around the list ends, and left closes the
 * dialog.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.baselib.log.LogUtils;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.dialog.presenter.CommPlayPresenter;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.main.response.ChannelItemResponse;
import com.weltevel.tv.utils.MMKVUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommChannelDialog extends Dialog {
    public CommChannelDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public CommChannelDialog(Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected CommChannelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    VerticalGridView ry_menu_item;
    ItemBridgeAdapter bridgeAdapter;
    /**
     * Copy of the rows handed to the grid; the key handlers read its size to find the last row.
     */
    ArrayList<ChannelItemResponse>dataList=new ArrayList<>();
    /**
     * Largest number of channels shown, counted after sorting by play count.
     */
    private static final int COMM_CHANNEL_LIMIT=20;
    /**
     * Static, so it holds the pending save from whichever saveCommChannel call ran last, across
     * every dialog instance.
     */
    private static Disposable mDisposable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comm_play_channel_list);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha=0.9f;
        window.setAttributes(lp);
        ry_menu_item=findViewById(R.id.ry_menu_item);
        // Closes the dialog before starting playback. The activity is looked up from the dialog's
        // context, and nothing plays if it is not a BaseMainActivity.
        ArrayObjectAdapter gridAdapter=new ArrayObjectAdapter(new CommPlayPresenter(channel -> {
            dismiss();
            Context appCompatActivity= AppContext.getContextV7(getContext());
            if(appCompatActivity instanceof BaseMainActivity) {
                BaseMainActivity baseMainActivity = (BaseMainActivity) appCompatActivity;
                baseMainActivity.playChannel(channel,0);
            }

        }));
        bridgeAdapter=new ItemBridgeAdapter(gridAdapter);
        ry_menu_item.setAdapter(bridgeAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAdapter);
        ry_menu_item.setFocusable(true);
        ry_menu_item.setFocusableInTouchMode(true);
        ry_menu_item.requestFocus();
        ry_menu_item.requestFocusFromTouch();
        // No scheduler is applied, so the read, sort and fill run at once on the thread calling
        // onCreate. For example, play counts 3, 7, 5 become 7, 5, 3, and with 25 stored channels
        // only the first 20 after sorting are kept.
        Observable.just("").map(s -> {
            List<ChannelItemResponse> tempList=getCommChannelList();
            Collections.sort(tempList, (o1, o2) -> Integer.compare(o2.play_count,o1.play_count));
            if(tempList.size()>COMM_CHANNEL_LIMIT){
                tempList=tempList.subList(0,COMM_CHANNEL_LIMIT);
            }
            return tempList;
        }).subscribe(channelItemResponses -> {
            dataList.clear();
            dataList.addAll(channelItemResponses);
            gridAdapter.addAll(0,dataList);
        },throwable -> {});
    }

    private static final String COMMON_PLAY_CHANNEL_LIST_KEY = "COMMON_PLAY_CHANNEL_LIST_KEY";
    /**
     * Never returns null: a parse failure or a missing value yields a new empty list, which
     * callers may then modify.
     */
    public static List<ChannelItemResponse> getCommChannelList(){
        List<ChannelItemResponse> channelItemResponses=null;
        try {
            String commChannelStr=MMKVUtil.getValue(COMMON_PLAY_CHANNEL_LIST_KEY,"");
            channelItemResponses=JSON.parseArray(commChannelStr,ChannelItemResponse.class);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        if(channelItemResponses==null){
            channelItemResponses=new ArrayList<>();
        }
        return channelItemResponses;
    }
    /**
     * Only flag 0 cancels the pending save and clears the shared field; any other flag does
     * nothing.
     */
    public static void disposableCommChannel(int flag){
        try {
            if(flag==0){
                if(mDisposable!=null){
                    mDisposable.dispose();
                    mDisposable=null;
                }
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }
    /**
     * Channels with dataType 1 are never recorded and get null back, and so does any flag other
     * than 0. The returned Disposable is also kept in the static field, so
     * disposableCommChannel(0) can cancel the write before it happens.
     */
    public static Disposable saveCommChannel(int flag, ChannelItemResponse channel) {
        if(channel.dataType==1){
            return null;
        }
        if(flag==0) {
            // The write runs 60 seconds after the call, and only if the subscription has not been
            // disposed by then.
            mDisposable=Observable.just(flag).delay(60, TimeUnit.SECONDS).map(integer -> {
                try {
                    List<ChannelItemResponse> channelItemResponses=getCommChannelList();
                    Iterator<ChannelItemResponse> iterator=channelItemResponses.iterator();
                    while (iterator.hasNext()){
                        ChannelItemResponse tempChannel=iterator.next();
                        // A stored entry with the same id is replaced by the passed channel, which
                        // inherits that entry's count plus one; a stored count of 4 becomes 5. A
                        // channel not stored yet keeps its own play_count.
                        if(TextUtils.equals(tempChannel.id,channel.id)){
                            channel.play_count=tempChannel.play_count+1;
                            iterator.remove();
                        }
                        // Entries with dataType 1 are also removed from the stored list whenever a
                        // save runs.
                        if(tempChannel.dataType==1) {
                            iterator.remove();
                        }
                    }
                    // The played channel goes to the end; the position does not matter because
                    // onCreate sorts by count.
                    channelItemResponses.add(channel);
                    MMKVUtil.setValue(COMMON_PLAY_CHANNEL_LIST_KEY,JSON.toJSONString(channelItemResponses));
                    LogUtils.i("saveCommChannel=======",String.format("name==%s id==%s  cid==%s",channel.title,channel.id,channel.cid));
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
                return "";
            }).compose(SchedulerUtils.applyNewThreadSchedulers()).subscribe();
            return mDisposable;
        }
        return null;
    }

    /**
     * Handles DPAD down. On the last row the selection jumps to row 0 and the key is consumed; on
     * any other row the grid moves normally. With 20 rows, row 19 goes to row 0.
     */
    private Boolean onSetLast() {
        int selectedPosition = ry_menu_item.getSelectedPosition();
        int size = dataList.size();
        int last = size - 1;
        if (selectedPosition == last) {
            ry_menu_item.setSelectedPosition(0);
            return true;
        }
        return false;
    }

    //键盘上移事件判断
    private Boolean onSetFirst() {
        // Mirror of onSetLast for DPAD up: on row 0 the selection jumps to the last row and the
        // key is consumed.
        int size=dataList.size();
        int last=size-1;
        int selectedPosition=ry_menu_item.getSelectedPosition();
        if(selectedPosition==0){
            ry_menu_item.setSelectedPosition(last);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // DPAD left closes the dialog and still passes the key on to default handling; other keys
        // go straight there.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (onSetFirst()){
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (onSetLast()){
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isShowing()) {
                    dismiss();
                }
                break;

        }

        return super.onKeyDown(keyCode, event);
    }

}
