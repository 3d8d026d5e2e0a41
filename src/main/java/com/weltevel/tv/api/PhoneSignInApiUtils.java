/*
 * Requests an invite code from each common API host in order and returns the first reply whose
 * decrypted return code is "99". When no host gives one, it throws an AppException with code
 * -10019 and the message from the last host tried.
 */
package com.weltevel.tv.api;

import android.text.TextUtils;

import com.weltevel.baselib.api.AppException;
import com.weltevel.baselib.api.Networks;
import com.weltevel.baselib.api.UBEDCryUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.PhoneSignInBean;
import com.weltevel.tv.main.bean.ResultBean;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class PhoneSignInApiUtils {

    public static PhoneSignInBean getInviteCode() throws Throwable {
        ArrayList<String> urlStrList = AppContext.getApiUrls ();
        String backMsg = "請求服務端接口失敗";
        for (int i = 0; i < urlStrList.size (); i++) {
            // Reset for each host, so a host that throws leaves the default message rather than
            // the previous host's reason. A rejected reply sets the message to its return_txt.
            backMsg = "請求服務端接口失敗";
            try {
                StringBuilder urlBuild = new StringBuilder();
                urlBuild.append(urlStrList.get (i));
                urlBuild.append("/").append(AppContext.getInstance ().getString (R.string.UBLIVE_ICODE_URL));
                // Unlike the channel and login requests, this request passes no reachability flag.
                Call<ResponseBody> call = Networks.getInstance ().getApi ().get(urlBuild.toString ());
                okhttp3.ResponseBody responseBody = call.execute ().body ();
                if (null == responseBody) {
                    backMsg = "SERVER_NOT_CONNECT";
                    continue;
                }
                String contentBody = responseBody.string ();
                if (TextUtils.isEmpty (contentBody)) {
                    backMsg = "服務端請求下來的數據為空";
                    continue;
                }
                ResultBean resultBean = JSON.parseObject (contentBody, ResultBean.class);
                if (TextUtils.isEmpty (resultBean.sign)) {
                    backMsg = "讀取服務端數據為空";
                    continue;
                }
                // A failure to decrypt or parse throws here. The catch below swallows it silently,
                // and the loop moves on to the next host.
                String json = UBEDCryUtils.aesDecrypt (resultBean.sign, resultBean.iv);
                PhoneSignInBean phoneSignInBean = JSON.parseObject (json, PhoneSignInBean.class);
                if (!TextUtils.equals (phoneSignInBean.return_code, "99")) {
                    backMsg = phoneSignInBean.return_txt;
                } else {
                    return phoneSignInBean;
                }
            }catch (Throwable r) {
            }
        }
        throw  new AppException(-10019, backMsg);
    }
}
