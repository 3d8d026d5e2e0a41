/*
 * Leanback presenter that draws each ChannelPlayUrlBean as a row showing its resolution_title and
 * a check icon picked from isSelect. Clicks on a row go to the listener given at construction, and
 * the row uses the same layout as CommSwitchPresenter.
 */
package com.weltevel.tv.dialog.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.ChannelPlayUrlBean;

public class ChanelResoPresenter extends Presenter {

    private OnItemClickListener mListener;
    private Context mContext;

    public interface OnItemClickListener {
        void OnItemClick(ChannelPlayUrlBean bean);
    }

    public ChanelResoPresenter(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_comm_switch_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        // Items must be ChannelPlayUrlBean, because any other type fails this cast.
        ChannelPlayUrlBean bean = (ChannelPlayUrlBean) o;
        ImageView iv_image = viewHolder.view.findViewById(R.id.iv_image);
        TextView tv_name = viewHolder.view.findViewById(R.id.tv_name);

        tv_name.setText(bean.resolution_title);
        iv_image.setImageResource(bean.isSelect ? R.drawable.ic_check_s : R.drawable.ic_check_n);

        // The click listener is replaced on every bind, so a recycled row reports the bean it
        // shows now.
        viewHolder.view.setOnClickListener(v -> {
            mListener.OnItemClick(bean);
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
