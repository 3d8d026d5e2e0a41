/*
 * Shows a centered, undimmed dialog on a transparent window background that neither the back key
 * nor an outside touch can close, so only code calling dismiss() removes it.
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

import com.weltevel.tv.R;

public class AuthFailDialog extends Dialog {

    public AuthFailDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    /**
     * Applies DialogScaleStyle regardless of the themeResId argument.
     */
    public AuthFailDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected AuthFailDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls are needed: one blocks outside touches and the other blocks the back key.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The edited params only take effect once they are written back to the window.
            window.setAttributes(params);
        }
    }
}
