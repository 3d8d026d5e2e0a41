/*
 * Tries each OSS address from the app's resources in order until one gives a usable host list,
 * then replaces AppContext's login and common API lists with it. Each reply is JSON whose sign and
 * iv fields are decrypted into the two lists.
 */
package com.weltevel.tv.utils;

import android.text.TextUtils;

import com.weltevel.baselib.api.Networks;
import com.weltevel.baselib.api.UBEDCryUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.ResultBean;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Fetches fresh API host lists from the OSS addresses.
 */
public class GetOssUrlsUtils {

    /**
     * Target of the decrypted JSON, so its field names follow that JSON's keys.
     */
    static class OssUrlsBean {
        List<String> login_api_urls;
        List<String> comm_api_urls;
    }

    /**
     * True when an OSS address answered and AppContext's host lists were refilled from it.
     */
    public static boolean getGetOssUrlList() {
        for (String ossUrl : AppContext.getInstance().getResources().getStringArray(R.array.oss_urls)) {
            try {
                ResponseBody body = Networks.getInstance().getApi().get(ossUrl).execute().body();
                ResultBean resultBean = JSON.parseObject(body.string(), ResultBean.class);
                OssUrlsBean urls = JSON.parseObject(UBEDCryUtils.aesDecrypt(resultBean.sign, resultBean.iv), OssUrlsBean.class);
                // A reply with an empty list, or whose first common host is empty, is passed over
                // and the next address is tried.
                if (urls.login_api_urls.isEmpty() || urls.comm_api_urls.isEmpty() || TextUtils.isEmpty(urls.comm_api_urls.get(0))) {
                    continue;
                }
                // The lists are cleared only after the checks pass, so a rejected reply leaves the
                // old hosts in place.
                AppContext.getApiLoginUrls().clear();
                AppContext.getApiLoginUrls().addAll(urls.login_api_urls);
                AppContext.getApiUrls().clear();
                AppContext.getApiUrls().addAll(urls.comm_api_urls);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
