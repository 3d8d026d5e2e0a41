/*
 * Base dialog that, once created, centres its window, sizes it to its content, turns off
 * background dimming and makes the window background transparent; it sets no layout of its own.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.weltevel.tv.R;

public class CommDialog extends Dialog {
    public CommDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public CommDialog(Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected CommDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Without a window none of the layout settings can be applied, so creation stops here.
        if(window==null)
            return;
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(lp);
    }
}
