/*
 * Leanback presenter that draws each CommSwitchBean as a row with its title and a checked or
 * unchecked icon from isSelect, and passes the clicked bean to the listener given at construction.
 * It uses the same item layout as ChanelResoPresenter and differs only in the bean type and the
 * field shown as text.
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
import com.weltevel.tv.main.bean.CommSwitchBean;

public class CommSwitchPresenter extends Presenter {

    private OnItemClickListener mListener;
    private Context mContext;

    public interface OnItemClickListener {
        void OnItemClick(CommSwitchBean bean);
    }

    public CommSwitchPresenter(OnItemClickListener listener) {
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
        CommSwitchBean bean = (CommSwitchBean) o;
        ImageView iv_image = viewHolder.view.findViewById(R.id.iv_image);
        TextView tv_name = viewHolder.view.findViewById(R.id.tv_name);

        tv_name.setText(bean.title);
        // The icon shows isSelect as it was at bind time, so a changed selection appears only
        // after the row is bound again.
        iv_image.setImageResource(bean.isSelect ? R.drawable.ic_check_s : R.drawable.ic_check_n);

        viewHolder.view.setOnClickListener(v -> {
            mListener.OnItemClick(bean);
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
