/*
 * Shows a centred code-entry dialog that accepts only an eight-character value. It saves the value
 * with MMKVUtil under "UB_CODE_KEY". When the dialog belongs to a BaseMainActivity that has a
 * current channel, it then plays that channel again.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltevel.baselib.view.VerifyCodeView;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.utils.MMKVUtil;

/**
 * "验证码"
 */
public class SetUBCodeDialog extends Dialog {
    public SetUBCodeDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public SetUBCodeDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected SetUBCodeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_ubcode);
        // A touch outside the window does not close it, so it ends through its buttons or a
        // cancel.
        setCanceledOnTouchOutside(false);

        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.CENTER); //可以调整显示的位置
            WindowManager.LayoutParams wl = w.getAttributes();
            wl.dimAmount = 0f;// 设置背景透明度0~1，0全透明，1不透明
            wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;// 宽度
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 高
            // A transparent window background and zero dim leave only the layout's own drawing
            // visible over the screen behind.
            w.setBackgroundDrawableResource(android.R.color.transparent);
            w.setAttributes(wl);
        }

        VerifyCodeView editText = this.findViewById(R.id.et_input);
        View confirm = this.findViewById(R.id.tv_confirm);
        View cancel = this.findViewById(R.id.tv_cancel);

        confirm.setOnClickListener(v -> {
            String input = editText.getEditContent();
            // The code must be exactly 8 characters. Null or empty input fails isEmpty first, and
            // "1234567" (7) or "123456789" (9) falls to the toast in the else branch.
            if (!TextUtils.isEmpty(input) && input.length() == 8) {
                SetUBCodeDialog.this.dismiss();
                MMKVUtil.setValue("UB_CODE_KEY", input);

                // The replay needs a BaseMainActivity reached through AppContext.getContextV7. For
                // any other context, or when no channel is current, the code is only saved.
                Context context = AppContext.getContextV7(getContext());
                if (context instanceof BaseMainActivity) {
                    // playChannel gets the current channel item and 0, the same call
                    // SwitchP2PDialog makes after its change.
                    if (((BaseMainActivity) context).getCurrChannelItemResponse() != null)
                        ((BaseMainActivity) context).playChannel(((BaseMainActivity) context).getCurrChannelItemResponse(), 0);
                }
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.input_verification_code_str), Toast.LENGTH_SHORT).show();
            }
        });

        // Cancel closes the dialog without saving anything.
        cancel.setOnClickListener(v -> {
            SetUBCodeDialog.this.dismiss();
        });

    }

}
