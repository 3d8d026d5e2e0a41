/*
 * Shows the app's shared dialogs: an authorization-failure dialog built fresh on each call, plus a
 * loading dialog and a settings dialog held by a single lazily created instance so later calls can
 * replace or close them. showErrorDialog is static and keeps no state. The loading and settings
 * dialogs are tracked in mLoadingDialog and mSetDialog, which onDestroy clears.
 */
package com.weltevel.tv.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weltevel.baselib.glide.GlideApp;
import com.weltevel.baselib.view.VerifyCodeView;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.dns.DNSListActivity;
import com.weltevel.tv.utils.MMKVUtil;

public class DialogUtils {

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    private SetDialog mSetDialog = null;
    private LoadingDailog mLoadingDialog = null;


    /**
     * The dnsMode values 0, 1 and 2 pick the action button: switch line, hardware action, or no
     * button. Error code 98 instead asks for an 8-character code. Any other dnsMode leaves the
     * action button unwired.
     */
    public static void showErrorDialog(Activity context, int dnsMode, int errorCode, String str, View.OnClickListener clickListener, View.OnClickListener exitListner) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_auth_fail, null);
        final TextView tvInfo = dialogView.findViewById(R.id.tv_info);
        final TextView tvAction = dialogView.findViewById(R.id.tv_action);
        final TextView tvExit = dialogView.findViewById(com.ubdata.hdtv.R.id.tv_exit);
        ImageView ivQr3=dialogView.findViewById(R.id.iv_qr3);
        ImageView ivQr2=dialogView.findViewById(R.id.iv_qr2);
        final View llInput = dialogView.findViewById(R.id.ll_input);
        final VerifyCodeView etInput = dialogView.findViewById(R.id.et_input);
        // Both QR images load from URLs kept in storage and show the bundled drawables while
        // loading or when loading fails. Any exception here is only logged, so the dialog still
        // opens.
        try {
            String qr3url=MMKVUtil.getValue("return_qr3", "");
            GlideApp.with(AppContext.getInstance())
            .load(qr3url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_live_qr3)
                    .error(R.drawable.ic_live_qr3)
                    .fallback(R.drawable.ic_live_qr3).into(ivQr3);
            String qr2url=MMKVUtil.getValue("return_qr2", "");
            GlideApp.with(AppContext.getInstance())
                    .load(qr2url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_live_qr2)
                    .error(R.drawable.ic_live_qr2)
                    .fallback(R.drawable.ic_live_qr2).into(ivQr2);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        tvInfo.setText(str);
        // The view is attached before the buttons are wired, because the click handlers close
        // authFailDialog.
        AuthFailDialog authFailDialog=new AuthFailDialog(context);
        authFailDialog.setContentView(dialogView);
        // Code 98 ignores dnsMode entirely and turns the action button into a confirm for the code
        // entry.
        if (errorCode == 98) {
            llInput.setVisibility(View.VISIBLE);
            tvAction.setText(context.getString(R.string.confirm_str));
            // A 7-character code such as "1234567" shows a toast and keeps the dialog open. An
            // 8-character code closes the dialog, is stored under UB_CODE_KEY and is then passed
            // on to clickListener.
            tvAction.setOnClickListener(v -> {                String code = etInput.getEditContent();
                if (TextUtils.isEmpty(code) || code.length() != 8) {
                    Toast.makeText(context, context.getString(R.string.input_verification_code_str), Toast.LENGTH_SHORT).show();
                } else {
                    authFailDialog.dismiss();
                    MMKVUtil.setValue("UB_CODE_KEY", code);
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }

            });
        }
        else {
            // Without line switching available, fall back to the hardware action
            if(dnsMode==0&&AppContext.getIsShowDns()==0){
                dnsMode=1;
            }
            llInput.setVisibility(View.GONE);
            switch (dnsMode) {
                case 0: {
                    tvAction.setText("請切換線路");
                    // Opens the line list screen instead of calling clickListener.
                    tvAction.setOnClickListener(v -> {
                            authFailDialog.dismiss();
                            Intent intent = new Intent(context, DNSListActivity.class);
                            context.startActivity(intent);
                    });
                    break;
                }
                case 1: {
                    tvAction.setText(context.getString(R.string.auth_hardware_ry));
                    tvAction.setOnClickListener(v -> {
                        authFailDialog.dismiss();
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    });
                    break;
                }
                case 2:
                    tvAction.setVisibility(View.GONE);
                    break;
            }
        }
        // The exit button appears only when an exit listener is given, and that listener is
        // attached unchanged.
        tvExit.setVisibility(View.GONE);
        if (exitListner != null) {
            tvExit.setVisibility(View.VISIBLE);
            tvExit.setOnClickListener(exitListner);
        }
        authFailDialog.show();
    }

    /**
     * Does nothing for a non-Activity context. On the UI thread, any earlier loading dialog is
     * closed first so only one is tracked. The new dialog cannot be cancelled by the user and
     * stays open until dismissLoadingDailog.
     */
    public void showLoadingDailog(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(() -> {
                        try {
                        if (mLoadingDialog != null) {
                                mLoadingDialog.dismiss();
                                mLoadingDialog.cancel();
                                mLoadingDialog = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLoadingDialog = new LoadingDailog.Builder(context).setMessage(context.getString(R.string.loading_str)).setCancelable(false).create();
                        mLoadingDialog.show();
            });

        }
    }

    /**
     * Works as a toggle. With no dialog yet, one is created and shown. If one is showing, it is
     * closed and the field cleared, so the next call opens a fresh one. If one exists but is
     * hidden, it is discarded and replaced by a new dialog that is shown.
     */
    public void showSetDialog(Context context) {
        if (mSetDialog == null) {
            mSetDialog = new SetDialog(context);
            mSetDialog.show();
        } else {
            if (mSetDialog.isShowing()) {
                try {
                    mSetDialog.dismiss();
                    mSetDialog.cancel();
                    mSetDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mSetDialog.dismiss();
                    mSetDialog.cancel();
                    mSetDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mSetDialog = new SetDialog( context);
                mSetDialog.show();
            }
        }
    }

    /**
     * Keeps the reference, so the next showSetDialog finds a hidden dialog and rebuilds it.
     */
    public void dismissSetDialog() {
        if (mSetDialog != null) {
            mSetDialog.dismiss();
        }
    }

    public void dismissLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Drops both references without closing the dialogs.
     */
    public void onDestroy() {
        mSetDialog = null;
        mLoadingDialog = null;
    }

    private static DialogUtils instance;
}
