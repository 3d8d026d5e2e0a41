/*
 * Creates a dialog with the shared DialogScaleStyle theme. Its onCreate sets no content view of
 * its own and only adjusts the window.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltevel.tv.R;

public class UpateDialog extends Dialog {

    public UpateDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public UpateDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected UpateDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is set up only when one exists: centred, not dimmed, sized to its content and
        // given a transparent background, so the window adds no frame or shade of its own around
        // the content.
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.CENTER); //可以调整显示的位置
            WindowManager.LayoutParams wl = w.getAttributes();
            wl.dimAmount = 0f;// 设置背景透明度0~1，0全透明，1不透明
            wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;// 宽度
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 高
            w.setBackgroundDrawableResource(android.R.color.transparent);
            w.setAttributes(wl);
        }
    }
}
