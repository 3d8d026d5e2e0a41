/*
 * Shows a phone sign-in screen that fetches an invite record when the screen is created and again
 * on each tap of the reset view. The fetch goes through onRxLifeIOTask with a loading dialog up
 * until either callback runs. On success, the record's download link and its invite code each
 * become a QR bitmap in a separate task, and the code is also shown as text. On failure, the
 * exception's message is toasted.
 */
package com.weltevel.tv.dns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.baselib.abs.AbsThreadListener;
import com.weltevel.tv.R;
import com.weltevel.tv.api.PhoneSignInApiUtils;
import com.weltevel.tv.dialog.DialogUtils;
import com.weltevel.tv.main.bean.PhoneSignInBean;
import com.weltevel.tv.utils.QrCodeUtils;

/**
 * 手机登录活动
 */
public class PhoneSignInActivity extends AbsFragmentActivity {
    ImageView iv_app_url_qr,iv_app_code_qr;
    TextView tv_app_code;
    View tv_re_set_icode;

    /**
     * Launches the screen with a plain Intent, adding no flags or extras.
     */
    public static void openActivity(Context context) {
        context.startActivity(new Intent(context, PhoneSignInActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_sigin_in);

        iv_app_url_qr = findViewById(R.id.iv_app_url_qr);
        iv_app_code_qr = findViewById(R.id.iv_app_code_qr);
        tv_app_code = findViewById(R.id.tv_app_code);
        tv_re_set_icode = findViewById(R.id.tv_re_set_icode);
        // Each tap repeats the whole fetch, replacing both QR images and the code text.
        tv_re_set_icode.setOnClickListener(v -> onAppRegister());
        // Runs only after every view field is bound, because the success callback writes to those
        // fields.
        onAppRegister();
    }
    /**
     * 获取邀请码并生成二维码
     */
    private void onAppRegister(){
        // Both onSucceed and onError dismiss this dialog, so it ends with the fetch whichever way
        // the fetch ends.
        DialogUtils.getInstance().showLoadingDailog(this);
        onRxLifeIOTask(new AbsThreadListener<PhoneSignInBean>() {
            @Override
            public PhoneSignInBean run() throws Throwable {
                return PhoneSignInApiUtils.getInviteCode();
            }
            @Override
            public void onSucceed(PhoneSignInBean phoneSignInBean) {
                DialogUtils.getInstance().dismissLoadingDailog();
                // The two QR tasks start after the dialog is gone and finish independently, so
                // either image can appear first.
                onQrCode(phoneSignInBean.return_dlink,iv_app_url_qr);
                onQrCode(phoneSignInBean.return_icode,iv_app_code_qr);
                tv_app_code.setText(phoneSignInBean.return_icode);
            }

            @Override
            public void onError(Throwable throwable) {
                DialogUtils.getInstance().dismissLoadingDailog();
                Toast.makeText(PhoneSignInActivity.this,throwable.getMessage(),Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Draws the QR bitmap for valueStr in its own task and sets it on iv_qr; onError is empty, so
     * a failed draw leaves the view's previous image in place.
     */
    private void onQrCode(final String valueStr, final ImageView iv_qr) {
        onRxLifeIOTask(new AbsThreadListener<Bitmap>() {
            @Override
            public Bitmap run() {
                return QrCodeUtils.drawTwodimensioncode(valueStr);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onSucceed(Bitmap bitmap) {
                iv_qr.setImageBitmap(bitmap);
            }
        });
    }

}
