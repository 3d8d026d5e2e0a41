/*
 * Fetches the login configuration. It first probes and stores the outside-reach flag, then builds
 * an ordered list of candidate URLs and takes the first reply whose sign decrypts to non-empty
 * text. The decrypted fields are spread into MMKV keys that other classes read, such as
 * IS_SHOW_DNS_KEY for AppContext.getIsShowDns. If every URL fails, it throws the error from the
 * last one tried.
 */
package com.weltevel.tv.api;

import android.text.TextUtils;

import com.weltevel.baselib.api.AppException;
import com.weltevel.baselib.api.Networks;
import com.weltevel.baselib.api.UBEDCryUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.LoginInfoBean;
import com.weltevel.tv.main.bean.ResultBean;
import com.weltevel.tv.utils.MMKVUtil;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 獲取登錄的配置信息
 */
public class LoginApiUtils {

    public static final String LOGIN_INFO_DATA_KEY = "LOGIN_INFO_DATA_KEY";
    public static final String LOGIN_TOKEN_DATA_KEY = "LOGIN_TOKEN_DATA_KEY";
    public static final String IFLYTEK_KEY = "IFLYTEK_KEY";
    public static final String UB_CODE_KEY = "UB_CODE_KEY";
    public static final String IS_SHOW_DNS_KEY = "IS_SHOW_DNS_KEY";
    public static final String CUSTOMER_QR_URL_DATA_KEY = "return_qr";
    public static final String CUSTOMER_QR_2_URL_DATA_KEY = "return_qr2";
    public static final String CUSTOMER_QR_3_URL_DATA_KEY = "return_qr3";
    public static final String REQ_INFO_IPC_KEY = "REQ_INFO_IPC_KEY";
    public static final String REQ_INFO_IP_KEY = "REQ_INFO_IP_KEY";
    public static final String REQ_INFO_HT_TIME_KEY = "REQ_INFO_HT_TIME_KEY";

    public static LoginInfoBean getLoginConfigInfoBean() throws Throwable {
        int isForeign = ForeignUrlUtils.setIsForeign();
        // Reset to 0 first, so if every URL fails the flag reads 0 rather than the previous
        // reply's value.
        MMKVUtil.setValue(IS_SHOW_DNS_KEY, 0);
        // The order is: each common host with the login-info path, then each login host with the
        // other path, then the IP login host when outside sites are reachable. Example: two common
        // hosts and one login host, with outside sites reachable, give four URLs.
        ArrayList<String> urlStrList = new ArrayList<> ();
        for (String host: AppContext.getApiUrls ()) {
            StringBuilder urlBuild = new StringBuilder();
            urlBuild.append(host)
                    .append("/")
                    .append(AppContext.getInstance().getString(R.string.UBLIVE_LOGIN_INFO_URL));
            urlStrList.add(urlBuild.toString());
        }
        for (String host: AppContext.getApiLoginUrls ()) {
            StringBuilder urlBuild = new StringBuilder();
            urlBuild.append(host)
                    .append("/")
                    .append(AppContext.getInstance().getString(R.string.UBLIVE_CCUP_INFO_URL));
            urlStrList.add(urlBuild.toString());
        }
        // When outside sites are reachable, the IP login host is tried last, after all the named
        // hosts.
        if (isForeign == 1) {
            StringBuilder urlBuild = new StringBuilder();
            urlBuild.append(AppContext.getInstance().getString(R.string.IP_LOGIN_API_URL))
                    .append("/")
                    .append(AppContext.getInstance().getString(R.string.UBLIVE_CCUP_INFO_URL));
            urlStrList.add(urlBuild.toString());
            // Adds the IP common host to the shared list used by the channel and invite requests,
            // once.
            String ipCommApiUrl = AppContext.getInstance().getString(R.string.IP_COMM_API_URL);
            if (!AppContext.getApiUrls().contains(ipCommApiUrl)) {
                AppContext.getApiUrls().add(ipCommApiUrl);
            }
        }
        String data = "";
        String allData = "";
        AppException e = AppException.notConnectError ("LOGIN");
        for (int i = 0; i < urlStrList.size (); i++) {
            try {
                // Each request carries the reachability flag.
                Call<ResponseBody> call = Networks.getInstance ().getApi ().get(urlStrList.get (i), isForeign);
                okhttp3.ResponseBody responseBody = call.execute ().body ();
                if (null == responseBody) {
                    e = AppException.serviceError ("LOGIN", "-10403", "SERVER_NOT_CONNECT");
                    continue;
                }
                // The raw envelope of the winning reply is what gets stored under
                // LOGIN_INFO_DATA_KEY on success.
                allData = responseBody.string ();
                if (TextUtils.isEmpty (allData)) {
                    e = AppException.dataEmptyError ("LOGIN");
                    continue;
                }
                ResultBean resultBean = JSON.parseObject (allData, ResultBean.class);
                if (TextUtils.isEmpty (resultBean.sign)) {
                    e = AppException.dataParserError ("LOGIN");
                    continue;
                }
                data = UBEDCryUtils.aesDecrypt (resultBean.sign, resultBean.iv);
                if (TextUtils.isEmpty (data)) {
                    e = AppException.dataParserError ("LOGIN");
                    continue;
                }
                break;
            } catch (Throwable th) {
                // Any thrown error, including a parse failure, only records the error and moves on
                // to the next URL.
                e = AppException.network ("LOGIN", th);
            }
        }
        if (TextUtils.isEmpty (data)) {
            throw  e;
        }
        LoginInfoBean loginInfoBean = JSON.parseObject (data, LoginInfoBean.class);
        // These values are saved before the return code check, so they are written even when the
        // reply is then rejected.
        MMKVUtil.setValue (CUSTOMER_QR_URL_DATA_KEY, loginInfoBean.return_qr);
        MMKVUtil.setValue (CUSTOMER_QR_2_URL_DATA_KEY, loginInfoBean.return_qr2);
        MMKVUtil.setValue (CUSTOMER_QR_3_URL_DATA_KEY, loginInfoBean.return_qr3);
        MMKVUtil.setValue (REQ_INFO_IP_KEY, loginInfoBean.return_ip);
        MMKVUtil.setValue (REQ_INFO_IPC_KEY, loginInfoBean.return_ipc);
        MMKVUtil.setValue (REQ_INFO_HT_TIME_KEY, loginInfoBean.return_httime);
        MMKVUtil.setValue (IS_SHOW_DNS_KEY, loginInfoBean.isShowDNS);
        MMKVUtil.setValue ("return_feedback", JSON.toJSONString (loginInfoBean.return_feedback));
        // A code other than "99" is thrown with the server's code and text. The saves below happen
        // only when the check passes.
        if (!TextUtils.equals (loginInfoBean.return_code, "99")) {
            throw  AppException.serviceError ("LOGIN", loginInfoBean.return_code, loginInfoBean.return_txt);
        }
        MMKVUtil.setValue(IFLYTEK_KEY, loginInfoBean.return_iflytek);
        MMKVUtil.setValue (LOGIN_INFO_DATA_KEY, allData);
        // An empty token keeps the one stored earlier instead of clearing it.
        if (!TextUtils.isEmpty (loginInfoBean.return_token)) {
            MMKVUtil.setValue (LOGIN_TOKEN_DATA_KEY, loginInfoBean.return_token);
        }
        return loginInfoBean;
    }
}
