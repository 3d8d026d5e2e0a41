/*
 * Keeps every cached class in allClasses and derives two parallel lists from it in rebuild: the
 * shown classes and, at the same index, each one's shown channels. Two RowAdapter instances draw
 * these lists in the left and right lists. Three indices track the state: shownClass is the class
 * whose channels are listed, while playClass and playChannel, with playing, record what plays.
 * Because indices shift whenever rebuild reorders or filters the lists, rebuild and
 * saveCurrClassTop look up the playing channel again afterwards. Number and voice searches walk
 * every shown channel and hand the first match to the main screen.
 */
package com.weltevel.tv.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltevel.baselib.json.JSON;
import com.weltevel.baselib.view.tvlistview.OnChildViewHolderSelectedListener;
import com.weltevel.baselib.view.tvlistview.TvListView;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.ChannelDataListApiUtils;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.main.bean.ChanelListBean;
import com.weltevel.tv.main.response.ChannelItemResponse;
import com.weltevel.tv.utils.MMKVUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel picker over the video: classes on the left, the chosen class's channels on the right.
 * It also knows which class and channel play, and finds channels by number and by spoken title.
 */
public class ChanneListLayout extends LinearLayout {

    /** Stored under ClassChannelIndex_Info: the class and channel that played last. */
    static class ClassChannelIndex {
        String classId;
        String channelId;
    }

    private final TvListView rv_class_list;
    private final TvListView rv_channel_list;
    /**
     * The receiver of channel clicks; it may be unset, and each click handler checks for null.
     */
    private OnItemClickChanneListener mListener;
    /** Every class from the cache, the favourites last, the pinned class first. */
    private volatile List<ChannelItemResponse> allClasses = new ArrayList<>();
    /** The classes and channels shown: private ones are left out while Channel_Private_Sate is 1. */
    private final List<ChannelItemResponse> classes = new ArrayList<>();
    /**
     * Parallel to classes: entry i holds the shown channels of classes.get(i), and the same
     * objects as that class's channel list.
     */
    private final List<List<ChannelItemResponse>> channels = new ArrayList<>();
    private final RowAdapter classAdapter = new RowAdapter(true);
    private final RowAdapter channelAdapter = new RowAdapter(false);
    /**
     * The class whose channels fill the right list; while the user browses it can differ from
     * playClass.
     */
    private int shownClass;
    private int playClass;
    private int playChannel;
    /**
     * The channel object last selected; rebuild uses it to find the playing indices again.
     */
    private ChannelItemResponse playing;

    public ChanneListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_channel_list, this, true);
        rv_class_list = findViewById(R.id.rv_class_list);
        rv_channel_list = findViewById(R.id.rv_channel_list);
        rv_class_list.setAdapter(classAdapter);
        rv_channel_list.setAdapter(channelAdapter);
        rv_class_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Moving through the classes shows each one's channels without moving focus into
                // them.
                showClass(position);
            }
        });
        rv_class_list.setOnItemClickListener((parent, view, position, id) -> {
            showClass(position);
            // A click on a class also selects its first channel.
            rv_channel_list.setSelectedPosition(0);
        });
        rv_channel_list.setOnItemClickListener((parent, view, position, id) -> {
            if (mListener != null) mListener.OnItemClickChannel(channelAdapter.items.get(position));
        });
        rv_channel_list.setOnItemLongClickListener((parent, view, position, id) ->
                mListener != null && mListener.OnItemLongClickChannel(channelAdapter.items.get(position)));
    }

    public void setOnItemClickChanneListener(OnItemClickChanneListener listener) {
        mListener = listener;
    }

    /**
     * Reads the cached list (off the main thread); onInitVisibility shows it.
     */
    public ChanelListBean getChanelListBean() {
        List<ChannelItemResponse> list = new ArrayList<>();
        ChanelListBean bean = ChannelDataListApiUtils.groupingBy(list);
        ChannelDataListApiUtils.sortTopClasss(list);
        // The list passes through groupingBy and sortTopClasss before being published in one
        // assignment. Because allClasses is volatile, the main thread sees the finished list
        // reference.
        allClasses = list;
        return bean;
    }

    public void onInitVisibility() {
        rebuild();
        setVisibility(GONE);
    }

    /**
     * The channel that played last, or the first channel.
     */
    public ChannelItemResponse getInitChannel() {
        // The stored index may be absent, in which case index is null and the search loop does not
        // run.
        ClassChannelIndex index = JSON.parseObject(MMKVUtil.getValue(ChannelDataListApiUtils.CLASS_CHANNEL_INDEX_DATA_KEY, ""), ClassChannelIndex.class);
        for (int i = 0; index != null && i < classes.size(); i++) {
            // The inner loop runs only for the class whose id matches the stored classId. A stored
            // channel that sits in another class is therefore not found there, and the
            // first-channel fallback applies.
            for (int j = 0; TextUtils.equals(classes.get(i).id, index.classId) && j < channels.get(i).size(); j++) {
                if (TextUtils.equals(channels.get(i).get(j).id, index.channelId)) {
                    return select(i, j);
                }
            }
        }
        for (int i = 0; i < classes.size(); i++) {
            if (!channels.get(i).isEmpty()) {
                return select(i, 0);
            }
        }
        // Returns null only when no shown class holds any channel.
        return null;
    }

    /**
     * Callers must pass indices that exist in channels; the lookup is not guarded.
     */
    private ChannelItemResponse select(int classIndex, int channelIndex) {
        playClass = classIndex;
        playChannel = channelIndex;
        playing = channels.get(classIndex).get(channelIndex);
        return playing;
    }

    /**
     * Marks the channel as playing: in the playing class if it is there, else in the first class
     * that holds its id.
     */
    public void recordChannelIndex(ChannelItemResponse entity) {
        // contains relies on equals, which ChannelItemResponse does not override, so only the same
        // object matches. A copy with the same id falls through to the id search.
        if (playClass < channels.size() && channels.get(playClass).contains(entity)) {
            select(playClass, channels.get(playClass).indexOf(entity));
            return;
        }
        // When no shown channel has the id, the playing indices stay as they were.
        for (int i = 0; i < classes.size(); i++) {
            for (int j = 0; j < channels.get(i).size(); j++) {
                if (TextUtils.equals(channels.get(i).get(j).id, entity.id)) {
                    select(i, j);
                    return;
                }
            }
        }
    }

    public void saveClassChannelIndex() {
        // Nothing is saved when nothing plays or when playClass no longer points at a shown class.
        if (playing == null || playClass >= classes.size()) return;
        ClassChannelIndex index = new ClassChannelIndex();
        index.classId = classes.get(playClass).id;
        index.channelId = playing.id;
        MMKVUtil.setValue(ChannelDataListApiUtils.CLASS_CHANNEL_INDEX_DATA_KEY, JSON.toJSONString(index));
    }

    public ChannelItemResponse setPreChannel() {
        List<ChannelItemResponse> list = channels.get(playClass);
        // Wraps backwards: with playChannel 0 and five channels, (0 - 1 + 5) % 5 gives 4. The
        // playing class must hold at least one channel, because its size is the divisor.
        return select(playClass, (playChannel - 1 + list.size()) % list.size());
    }

    public ChannelItemResponse setNextChannel() {
        List<ChannelItemResponse> list = channels.get(playClass);
        // Wraps forwards: with playChannel 4 and five channels, (4 + 1) % 5 gives 0.
        return select(playClass, (playChannel + 1) % list.size());
    }

    /** UP on the first channel goes to the last one. */
    public boolean onChannelFirst() {
        // Returning false lets the caller handle the key normally.
        if (rv_channel_list.getSelectedItemPosition() != 0) return false;
        rv_channel_list.setSelectedPosition(channelAdapter.getCount() - 1);
        return true;
    }

    /** DOWN on the last channel goes to the first one. */
    public boolean onChannelLast() {
        if (rv_channel_list.getSelectedItemPosition() != channelAdapter.getCount() - 1) return false;
        rv_channel_list.setSelectedPosition(0);
        return true;
    }

    public boolean onClassFirst() {
        if (rv_class_list.getSelectedItemPosition() != 0) return false;
        rv_class_list.setSelectedPosition(classes.size() - 1);
        // showClass switches the channel list directly, so the right list follows the wrapped
        // class selection.
        showClass(classes.size() - 1);
        return true;
    }

    public boolean onClassLast() {
        if (rv_class_list.getSelectedItemPosition() != classes.size() - 1) return false;
        rv_class_list.setSelectedPosition(0);
        showClass(0);
        return true;
    }

    public void requestClassFocus() {
        rv_class_list.setSelectedPosition(shownClass);
    }

    public boolean isChannelEmpty() {
        return channelAdapter.items.isEmpty();
    }

    /**
     * RIGHT on the class list: focus its channels, on the playing one when it is among them.
     */
    public boolean OnCurrItemClass() {
        // playChannel is only an index into the playing class, so other classes start at their
        // first channel.
        rv_channel_list.setSelectedPosition(shownClass == playClass ? playChannel : 0);
        return true;
    }

    /** RIGHT on the channel list: a page further down. */
    public void requestChannelPage() {
        // A page is the number of visible rows, at least 1. With 3 selected, 8 rows visible and 20
        // channels, the selection moves to 11. From 15 it clamps to 19.
        int page = Math.max(1, rv_channel_list.getChildCount());
        rv_channel_list.setSelectedPosition(Math.min(rv_channel_list.getSelectedItemPosition() + page, channelAdapter.getCount() - 1));
    }

    public void onChanneListLayoutVisibility() {
        setVisibility(VISIBLE);
        // The playing class's channels are loaded before playChannel is selected, so the index
        // refers to the right list.
        showClass(playClass);
        rv_class_list.setCommSelectedPosition(playClass);
        rv_channel_list.setSelectedPosition(playChannel);
    }

    public void setChanelPrivateSwitch() {
        rebuild();
    }

    public ChannelItemResponse getCollectClass() {
        for (ChannelItemResponse item : allClasses) {
            // Searches the unfiltered allClasses and returns the class object itself, or null when
            // no class has that name_en.
            if (TextUtils.equals(item.name_en, "Collects")) return item;
        }
        return null;
    }

    public void initCollectIndex() {
        rebuild();
    }

    public void refreshChannelList() {
        classAdapter.notifyDataSetChanged();
        showClass(shownClass);
    }

    /**
     * After a favourite is removed: the channel loses its mark wherever it is listed.
     */
    public void reCollectChannelView(String id) {
        // Changes the shared channel objects, so the cleared mark also shows in allClasses, and
        // rebuild redraws the rows.
        for (List<ChannelItemResponse> list : channels) {
            for (ChannelItemResponse item : list) {
                if (TextUtils.equals(item.id, id)) item.isCollect = 0;
            }
        }
        rebuild();
    }

    /**
     * Pins the playing class at the top of the list.
     */
    public void saveCurrClassTop() {
        if (playClass >= classes.size()) return;
        MMKVUtil.setValue(ChannelDataListApiUtils.SET_CLASS_TOP_KEY, classes.get(playClass).id);
        // The class object is captured before the re-sort, because the re-sort moves classes to
        // new indices.
        ChannelItemResponse playClassItem = classes.get(playClass);
        ChannelDataListApiUtils.sortTopClasss(allClasses);
        rebuild();
        // rebuild already looked up the playing channel, but it first tried the old playClass,
        // which now points at a different class. Resetting playClass to the pinned class's new
        // index before looking again keeps the playing indices right. If the class is filtered
        // out, indexOf gives -1 and the max falls back to 0.
        playClass = Math.max(0, classes.indexOf(playClassItem));
        if (playing != null) recordChannelIndex(playing);
        refreshChannelList();
    }

    /**
     * Plays the channel whose number (cid) is the one typed.
     */
    public void setChanelPlay(String number) {
        for (List<ChannelItemResponse> list : channels) {
            for (ChannelItemResponse item : list) {
                try {
                    // Compares numbers, so a typed "007" matches a cid of "7". Channels whose cid
                    // is not numeric are skipped. If the typed text itself is not numeric, every
                    // comparison throws and the not-found toast shows.
                    if (Integer.parseInt(item.cid) == Integer.parseInt(number)) {
                        play(item);
                        return;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        Toast.makeText(getContext(), getContext().getString(R.string.channel_not_found_str, number), Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays the first channel whose title holds the spoken words.
     */
    public void onRecognizerResult(String text) {
        for (List<ChannelItemResponse> list : channels) {
            for (ChannelItemResponse item : list) {
                // Spaces are removed from the title but not from the spoken text. A title "CCTV 5"
                // becomes "cctv5", which contains "cctv5" but not "cctv 5". Empty text matches
                // nothing.
                if (!TextUtils.isEmpty(text) && item.title != null && item.title.replace(" ", "").toLowerCase().contains(text.toLowerCase())) {
                    play(item);
                    return;
                }
            }
        }
        Toast.makeText(getContext(), getContext().getString(R.string.channel_not_found_str, text), Toast.LENGTH_SHORT).show();
    }

    private void play(ChannelItemResponse item) {
        Context context = AppContext.getContextV7(getContext());
        // When the unwrapped context is not the main screen, nothing plays and no message shows.
        if (context instanceof BaseMainActivity) {
            ((BaseMainActivity) context).playChannel(item);
        }
    }

    private void rebuild() {
        int privateState = MMKVUtil.getValue(ChannelDataListApiUtils.CLASS_PRIVATE_SWITCH_KEY, 0);
        classes.clear();
        channels.clear();
        for (ChannelItemResponse item : allClasses) {
            // Private state 1 hides private classes and, inside the classes that remain, private
            // channels. Any other value shows everything.
            if (privateState == 1 && item.dataType == 1) continue;
            List<ChannelItemResponse> shown = new ArrayList<>();
            for (ChannelItemResponse channel : item.channel) {
                // Null entries in a class's channel list are dropped whatever the state.
                if (channel != null && !(privateState == 1 && channel.dataType == 1)) shown.add(channel);
            }
            classes.add(item);
            channels.add(shown);
        }
        // Filtering can move or remove the playing channel, so its indices are looked up again.
        if (playing != null) recordChannelIndex(playing);
        // The adapter shares the classes list itself, so every later clear and refill reaches it
        // in place.
        classAdapter.items = classes;
        classAdapter.notifyDataSetChanged();
        // Clamps shownClass to the new size. An empty list gives -1, which showClass ignores.
        showClass(Math.min(shownClass, classes.size() - 1));
    }

    private void showClass(int position) {
        // Out-of-range positions are ignored, which covers -1 from an empty class list.
        if (position < 0 || position >= channels.size()) return;
        shownClass = position;
        channelAdapter.items = channels.get(position);
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Draws both lists: class rows show only the name, while channel rows show the number and the
     * title, with a star first when the channel is a favourite.
     */
    private static class RowAdapter extends BaseAdapter {
        private final boolean isClass;
        List<ChannelItemResponse> items = new ArrayList<>();

        RowAdapter(boolean isClass) {
            this.isClass = isClass;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused as it is; every field is set again below, so nothing is
            // left over from its previous item.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_list, parent, false);
            }
            ChannelItemResponse item = items.get(position);
            TextView tv_id = view.findViewById(R.id.tv_id);
            // The number view is hidden for class rows, though its text is still set.
            tv_id.setVisibility(isClass ? GONE : VISIBLE);
            tv_id.setText(item.cid);
            ((TextView) view.findViewById(R.id.tv_name)).setText(isClass ? item.name : (item.isCollect == 1 ? "★ " : "") + item.title);
            return view;
        }
    }
}
