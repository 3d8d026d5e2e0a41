/*
 * Lets the user reorder a RecyclerView list by vertical drag. Each move shifts the item inside the
 * data list and reports the move to the adapter. Once the drop is over and scrolling stops, it
 * refreshes the whole adapter and passes the reordered list to an optional OnItemMoveListener.
 * Long-press dragging is off, so a drag begins only when the owning ItemTouchHelper is told to
 * start one.
 */
package com.weltevel.tv.dialog;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SortItemTouchHelper<T> extends ItemTouchHelper.Callback {

    private OnItemMoveListener listener;
    /**
     * The list is reordered in place, and its indices must match the adapter's positions for
     * notifyItemMoved to describe the change.
     */
    private List<T> data;
    private RecyclerView.Adapter adapter;
    /**
     * Returned by isItemViewSwipeEnabled; it starts false.
     */
    private boolean enabled = false;

    public SortItemTouchHelper(List<T> data, RecyclerView.Adapter adapter) {
        this.data = data;
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // Only up and down drags are allowed. Swipe directions are 0, so no swipe gesture is
        // offered.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);//直接构造封装成
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        //得到拖动Item的位置
        int fromPosition = viewHolder.getAdapterPosition();
        //得到目标Item的位置
        int toPosition = target.getAdapterPosition();

        // Positions past the end of data, such as rows the adapter shows beyond the list, leave
        // the list untouched, yet true is still returned. Example: for [A,B,C] moved from 0 to 2,
        // removing A gives [B,C], and inserting at 2 gives [B,C,A].
        if(fromPosition<data.size()&&toPosition<data.size()){
            T re = data.get(fromPosition);
            data.remove(fromPosition);
            data.add(toPosition,re);
            adapter.notifyItemMoved(fromPosition,toPosition);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return enabled;
    }

    public void setItemSwipeEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,
                                  int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // While a row is being dragged, its scale is forced to 1.
        if(actionState != ItemTouchHelper.ACTION_STATE_IDLE){
            viewHolder.itemView.setScaleX(1);
            viewHolder.itemView.setScaleY(1);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The scale is set back to 1 again when the row is released.
        viewHolder.itemView.setScaleX(1);
        viewHolder.itemView.setScaleY(1);

        // The full refresh and moveListener run only once the list comes to rest, not at the
        // moment of the drop; then the listener removes itself.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    recyclerView.removeOnScrollListener(this);
                    adapter.notifyDataSetChanged();
                    if(listener!=null){
                        listener.moveListener(data);
                    }
                }
            }
        });
    }

    public void setOnItemMoveListener(OnItemMoveListener listener){
        this.listener = listener;
    }

    /**
     * Receives the whole reordered data list, not the single moved item.
     */
    public interface OnItemMoveListener{
        <T> void moveListener(T data);
    }

}
