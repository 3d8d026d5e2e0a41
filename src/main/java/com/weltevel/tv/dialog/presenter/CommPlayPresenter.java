/*
 * Leanback presenter that draws each ChannelItemResponse as a channel row: a zero-padded channel
 * number taken from cid, the logo loaded through Glide, the title and a play-count label. Clicks
 * on a row go to the listener supplied at construction. The plain ViewHolder keeps only the root
 * view, so the child views are looked up again on every bind.
 */
package com.weltevel.tv.dialog.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weltevel.baselib.glide.GlideApp;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.response.ChannelItemResponse;

import java.text.DecimalFormat;

public class CommPlayPresenter extends Presenter {

    private OnItemClickListener mListener;
    private Context mContext;

    public interface OnItemClickListener {
        void OnItemClick(ChannelItemResponse response);
    }

    public CommPlayPresenter(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_comm_channel_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        ChannelItemResponse response = (ChannelItemResponse) o;
        String channel_no = "";
        // DecimalFormat "0000" pads to at least four digits, so cid "7" shows 0007 and "12345"
        // stays 12345. A non-numeric or null cid throws, the exception is caught and logged, and
        // the number is left blank.
        try {
            DecimalFormat df = new DecimalFormat("0000");
            channel_no = df.format(Integer.parseInt(response.cid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView iv_icon = viewHolder.view.findViewById(R.id.iv_icon);
        // The logo loads against the application context, and the RESOURCE strategy keeps only the
        // decoded result on disk.
        GlideApp.with(AppContext.getInstance()).load(response.logo)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iv_icon);
        TextView tv_id = viewHolder.view.findViewById(R.id.tv_id);
        tv_id.setText(channel_no);
        TextView tv_name = viewHolder.view.findViewById(R.id.tv_name);
        tv_name.setText(response.title);
        TextView tv_play_count = viewHolder.view.findViewById(R.id.tv_play_count);
        // The label is the comm_play_count string, a full-width colon, then play_count plus one,
        // so a play_count of 41 shows 42.
        tv_play_count.setText(String.format("%s：%s", viewHolder.view.getContext().getString(R.string.comm_play_count),
                response.play_count + 1));
        viewHolder.view.setOnClickListener(view -> mListener.OnItemClick(response));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
