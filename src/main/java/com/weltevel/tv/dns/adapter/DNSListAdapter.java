/*
 * Feeds a list widget one row per DnsBean, inflating item_dns_layout and showing the entry's
 * showName. Recycled rows reuse a holder kept in the view tag, so findViewById runs only when a
 * new row is inflated.
 */
package com.weltevel.tv.dns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltevel.tv.R;
import com.weltevel.tv.dns.DnsBean;

import java.util.List;

public class DNSListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<DnsBean> mList;

    public DNSListAdapter(Context context, List<DnsBean> mList) {
        this.layoutInflater = LayoutInflater.from(context);
        // Stores the caller's list reference, so later changes to that list are what getCount and
        // getView read.
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DnsBean; callers wanting the entry must index the
        // list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        ItemViewHolder viewHolder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_dns_layout, null);
            viewHolder = new ItemViewHolder();
            viewHolder.tv_dns_name = view.findViewById(R.id.tv_dns_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) view.getTag();
        }

        // A position at or past the list size skips the update, so the row keeps whatever text it
        // last held.
        if (mList.size()>pos){
            DnsBean dnsItem = mList.get(pos);
            viewHolder.tv_dns_name.setText(dnsItem.showName);
        }

        return view;
    }

    private static class ItemViewHolder {
        TextView tv_dns_name;
    }
}
