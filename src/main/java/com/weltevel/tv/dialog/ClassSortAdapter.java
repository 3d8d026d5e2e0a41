/*
 * Binds a list of strings to rows inflated from a text layout and lets a long press start a drag.
 * The adapter keeps the caller's list itself, so reordering that list elsewhere and then notifying
 * the adapter changes what is shown.
 */
package com.weltevel.tv.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.weltevel.tv.R;

import java.util.List;

/**
 * One row of text per entry of the class sort list.
 */
public class ClassSortAdapter extends RecyclerView.Adapter<ClassSortAdapter.Holder> {

    /**
     * Not copied; each row reads it by position.
     */
    private final List<String> data;

    public ClassSortAdapter(List<String> data) {
        this.data = data;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tv_name;

        Holder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_popup_txt, parent, false));
    }

    /**
     * A long press picks the row up for the list's ItemTouchHelper, which moves it as it is dragged.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.tv_name.setText(data.get(position));
        holder.itemView.setOnLongClickListener(v -> {
            // The row's parent is taken to be the RecyclerView. The helper is found among the item
            // decorations because ItemTouchHelper attaches itself as one.
            RecyclerView list = (RecyclerView) v.getParent();
            for (int i = 0; i < list.getItemDecorationCount(); i++) {
                if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                    ((ItemTouchHelper) list.getItemDecorationAt(i)).startDrag(holder);
                }
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
