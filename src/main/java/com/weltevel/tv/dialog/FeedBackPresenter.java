/*
 * Leanback presenter that shows a feedback reason's title and a checked or unchecked icon, and
 * hands the clicked bean to the listener. The selection state lives in the bean: the presenter
 * reads isSelect only while binding, so after a click the caller has to change the bean and rebind
 * for the icon to update.
 */
package com.weltevel.tv.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.FeedBackBean;

/**
 * Leanback presenter for one feedback reason: its title and a check icon driven by isSelect.
 */
public class FeedBackPresenter extends Presenter {

    private final OnItemClickListener mListener;

    public interface OnItemClickListener {
        void OnItemClick(FeedBackBean bean);
    }

    public FeedBackPresenter(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the root layout parameters from the layout file are not
        // applied.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comm_switch_layout, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        FeedBackBean bean = (FeedBackBean) o;
        ((TextView) viewHolder.view.findViewById(R.id.tv_name)).setText(bean.title);
        ((ImageView) viewHolder.view.findViewById(R.id.iv_image)).setImageResource(bean.isSelect ? R.drawable.ic_check_s : R.drawable.ic_check_n);
        // A new listener on every bind captures this row's bean.
        viewHolder.view.setOnClickListener(v -> mListener.OnItemClick(bean));
    }

    /**
     * Nothing to release; the click listener is replaced on the next bind.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
