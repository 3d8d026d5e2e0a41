/*
 * Records whether the device can reach outside sites by probing two public pages. It stores 1 or 0
 * in MMKV, and later requests read the value back through getIsForeign.
 */
package com.weltevel.tv.api;

import com.weltevel.tv.utils.MMKVUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class ForeignUrlUtils {

    private static final String IS_FOREIGN_KEY = "IS_FOREIGN_KEY";

     /**
      * Runs the probe and saves its result. If saving fails, the probed value is still returned.
      * The call blocks while the probe runs.
      */
     static int setIsForeign () {
        int isForeign = 0;
        try {
            isForeign = ForeignUrlUtils.isForeignURL();
            MMKVUtil.setValue(IS_FOREIGN_KEY, isForeign);
        } catch (Throwable r) {
            r.printStackTrace();
        }
        return isForeign;
    }

    public static int getIsForeign () {
        int isForeign = 0;
        try {
            isForeign = MMKVUtil.getValue(IS_FOREIGN_KEY, 0);
        } catch (Throwable r) {
            r.printStackTrace();
        }
        return isForeign;
    }

    /**
     *
     * @return 1 可訪問國外網站, 0 不可訪問
     */
    private static int isForeignURL() {
        int isForeign = 0;
        try {
            // The second site is tried only if the first fails. The call can therefore wait
            // through two connect and two read timeouts, about 20 s.
            if (isOpenForeignURL("https://www.google.com/")
                    || isOpenForeignURL("https://www.facebook.com/")) {
                isForeign = 1;
            }
        } catch (Throwable r) {
            r.printStackTrace();
        }
        return isForeign;
    }

    private static boolean isOpenForeignURL(String urlStr) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(urlStr);
            httpURLConnection = (HttpURLConnection)url.openConnection();

            httpURLConnection.setConnectTimeout(5 * 1000);
            httpURLConnection.setReadTimeout(5 * 1000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);

            // Success, a permanent redirect or a temporary redirect counts as reachable. Any other
            // code, or any exception such as a timeout, gives false.
            int responseCode = httpURLConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode
                    || HttpURLConnection.HTTP_MOVED_PERM == responseCode
                    || HttpURLConnection.HTTP_MOVED_TEMP == responseCode) {
                return true;
            }
            else {
                return false;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return false;
    }
}
