/*
 * Refreshes a channel's play address in place on the passed ChannelItemResponse. When the cached
 * URI is empty or older than the server-given restart time, it posts an AES-encrypted JSON request
 * to each configured API base URL in turn. It decrypts the first usable reply and, on success,
 * copies the play fields and a fresh cache timestamp onto the object. If no URI is available
 * afterwards, or the call is not a live or restart-play request, it throws AppException -10019
 * with the last error message.
 */
package com.weltevel.tv.api;

import android.text.TextUtils;

import com.weltevel.baselib.api.AppException;
import com.weltevel.baselib.api.Networks;
import com.weltevel.baselib.api.UBEDCryUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.baselib.log.LogUtils;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.action.ChannelPlayUrlAction;
import com.weltevel.tv.main.bean.ResultBean;
import com.weltevel.tv.main.response.ChannelItemResponse;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class UBPlayUrlApiUtils {
    public static void getUbPlayUrl(int playType, ChannelItemResponse channelItemResponse) throws Throwable {
        // Only playType 0 or channels the server flagged for restart-play may refresh; every other
        // call goes straight to the exception in the else branch.
        if (playType == 0 || channelItemResponse.return_restartplay == 1) {
            long beforTime = new Date().getTime() - channelItemResponse.cacheUrlTime;
            String errMsg = "播放地址失效请稍后再试";
            // Refetches when there is no URI or the cache is stale, e.g. return_restarttime 300
            // allows 300000 ms, so a URI cached 400 s ago is fetched again.
            if (TextUtils.isEmpty(channelItemResponse.return_uri) || beforTime > channelItemResponse.return_restarttime * 1000L) {
                ArrayList<String> urlList = AppContext.getApiUrls();
                errMsg = "获取的播放地址失敗";
                // Base URLs are tried in order; empty bodies and thrown errors move on to the next
                // one, while any decoded server answer ends the loop via break.
                for (int i = 0; i < urlList.size(); i++) {
                    try {
                        String url = String.format("%s/%s", urlList.get(i), AppContext.getInstance().getString(R.string.UBLIVE_CHANNEL_PLAY_URL));
                        String json = JSON.toJSONString(new ChannelPlayUrlAction(channelItemResponse.id, playType));
                        // The plain JSON is logged before encryption, so the log shows the
                        // readable request.
                        LogUtils.i("OKHTTP_LOGINFO", json);
                        json = UBEDCryUtils.aesEncrypt(json);
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                        Call<ResponseBody> apiCall = Networks.getInstance().getApi().post(url, requestBody);
                        // execute() is synchronous, so this blocks the calling thread until the
                        // response arrives.
                        ResponseBody responseBody = apiCall.execute().body();
                        if (responseBody != null) {
                            String responseVal = responseBody.string();
                            if (!TextUtils.isEmpty(responseVal)) {
                                ResultBean resultBean = JSON.parseObject(responseVal, ResultBean.class);
                                if (!TextUtils.isEmpty(resultBean.sign)) {
                                    // The reply carries its own iv, which is needed together with
                                    // sign to decrypt the payload.
                                    String valValue = UBEDCryUtils.aesDecrypt(resultBean.sign, resultBean.iv);
                                    ChannelItemResponse channelItemResponseTem = JSON.parseObject(valValue, ChannelItemResponse.class);
                                    // Type 5 results pass return_res and the temporary object to
                                    // YouTubeUrlApiUtils before the code check, so whatever that
                                    // call sets is what gets copied below.
                                    if (channelItemResponseTem.return_type == 5) {
                                        YouTubeUrlApiUtils.getYouTubePlayUrl(channelItemResponseTem.return_res, channelItemResponseTem);
                                    }
                                    // Code "99" is success; resetting cacheUrlTime restarts the
                                    // staleness window checked above.
                                    if (TextUtils.equals(channelItemResponseTem.return_code, "99")) {
                                        channelItemResponse.return_type = channelItemResponseTem.return_type;
                                        channelItemResponse.return_restartplay = channelItemResponseTem.return_restartplay;
                                        channelItemResponse.return_restarttime = channelItemResponseTem.return_restarttime;
                                        channelItemResponse.return_uri = channelItemResponseTem.return_uri;
                                        channelItemResponse.cacheUrlTime = new Date().getTime();
                                        channelItemResponse.return_fftoken = channelItemResponseTem.return_fftoken;
                                        channelItemResponse.return_playtoken = channelItemResponseTem.return_playtoken;
                                        break;
                                    } else {
                                        // Any other decoded code stops the loop with the server's
                                        // text, so the remaining base URLs are not tried.
                                        errMsg = channelItemResponseTem.return_txt;
                                        break;
                                    }
                                } else {
                                    errMsg = "讀取服務端數據為空";
                                }
                            } else {
                                errMsg = "服務端請求下來的數據為空";
                            }
                        } else {
                            errMsg = "SERVER_NOT_CONNECT";
                        }
                    } catch (Throwable e) {
                        errMsg = "請求服務端接口失敗";
                    }
                }
            }
            // A stale but non-empty URI is not cleared when the refresh fails, so in that case no
            // exception is thrown and the old address stays in use.
            if (TextUtils.isEmpty(channelItemResponse.return_uri)) {
                throw new AppException(-10019, errMsg);
            }
        } else {
            throw new AppException(-10019, "播放地址失效请稍后再试");
        }
    }
}
