/*
 * Shows a centered, undimmed dialog on a transparent window background with the app title and
 * version, plus the IP country code and address cached in MMKV.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltevel.tv.R;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.PackageUtils;

public class AboutMeDialog extends Dialog {

    public AboutMeDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    /**
     * Applies DialogScaleStyle regardless of the themeResId argument.
     */
    public AboutMeDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    /**
     * This constructor passes no theme, so the dialog gets the default theme rather than
     * DialogScaleStyle.
     */
    protected AboutMeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_about_me);
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // A dim amount of 0 leaves the screen behind unchanged, and the transparent background
            // lets only the layout's own drawing show.
            params.dimAmount = 0.0f;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        ((TextView) findViewById(R.id.tv_about_me)).setText(String.format("%s(v%s)", getContext().getString(R.string.about_me_title), PackageUtils.getSelfVersionName()));
        // Both keys fall back to empty strings, so with nothing cached the IP line reads " ()".
        String ipAddress = MMKVUtil.getValue("REQ_INFO_IP_KEY", "");
        String ipIso = MMKVUtil.getValue("REQ_INFO_IPC_KEY", "");
        ((TextView) findViewById(R.id.tv_ip)).setText(String.format("%s (%s)", ipIso, ipAddress));
    }
}
