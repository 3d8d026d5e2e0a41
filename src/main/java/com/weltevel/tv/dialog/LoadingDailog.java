/*
 * Shows a loading message in a dialog styled with DialogScaleStyle. The Builder holds a message
 * and a cancel flag, and each create call inflates dialog_loading, puts the message into
 * tv_message and applies both to a new dialog. Nothing is shared between dialogs made by the same
 * Builder, so one Builder can make several.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weltevel.tv.R;

/**
 * A spinner with a message, made through its Builder.
 */
public class LoadingDailog extends Dialog {

    public LoadingDailog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Starts true, so a dialog built without setCancelable can be dismissed by the back key
         * and by a touch outside.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDailog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            ((TextView) view.findViewById(R.id.tv_message)).setText(message);
            LoadingDailog dialog = new LoadingDailog(context);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            // The one flag governs both back-key cancelling and cancelling by a touch outside the
            // dialog.
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
