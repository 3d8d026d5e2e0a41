/*
 * Shows twenty generated labels, "Item===0" to "Item===19", in a vertical RecyclerView that can be
 * reordered by dragging and swiped. SortItemTouchHelper receives the same list and adapter as the
 * RecyclerView, so a move changes the very list being drawn. The cancel and confirm buttons both
 * only dismiss the dialog.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltevel.tv.R;

import java.util.ArrayList;

public class ClassSortDialog extends Dialog {

    /**
     * This list is shared by ClassSortAdapter and SortItemTouchHelper, so a reorder made by one is
     * seen by the other.
     */
    ArrayList<String> dataList = new ArrayList<String>();

    public ClassSortDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public ClassSortDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected ClassSortDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_class_sort_player);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        for (int i = 0; i < 20; i++) {
            dataList.add("Item===" + i);
        }
        RecyclerView recyclerView = findViewById(R.id.ry_list);
        // Fixed size means that changes to the items do not make the RecyclerView measure itself
        // again.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ClassSortAdapter classSortAdapter = new ClassSortAdapter(dataList);
        recyclerView.setAdapter(classSortAdapter);
        ///////上下移动
        SortItemTouchHelper<String> sortItemTouchHelper = new SortItemTouchHelper<>(dataList, classSortAdapter);
        // ItemTouchHelper turns drag and swipe gestures into calls on the sort callback once it is
        // attached to the list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(sortItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Swiping is switched on in the callback; what a swipe does to a row is up to
        // SortItemTouchHelper.
        sortItemTouchHelper.setItemSwipeEnabled(true);
        sortItemTouchHelper.setOnItemMoveListener(new SortItemTouchHelper.OnItemMoveListener() {
            @Override
            public <T> void moveListener(T data) {

            }
        });
        //////取消時操作按鈕
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });
        //////確認時操作按鈕
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // Confirm does not persist the order here; it only closes the dialog, just like
            // cancel.
            dismiss();
        });
    }
}
