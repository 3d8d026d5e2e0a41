/*
 * Loads the channel list and keeps the encrypted server reply in MMKV as a cache, together with
 * the time it was saved. requstChanelListData chooses between the cache and the network, tries
 * each common host in turn, decrypts the sign/iv envelope and checks the return code. groupingBy
 * rereads that same cache, adds its classes to a caller's list and appends a favorites class built
 * from the stored collect data, so it works on what a previous request cached. sortTopClasss then
 * moves the class whose id is stored under SET_CLASS_TOP_KEY to the front.
 */
package com.weltevel.tv.api;

import android.text.TextUtils;

import com.weltevel.baselib.api.AppException;
import com.weltevel.baselib.api.Networks;
import com.weltevel.baselib.api.UBEDCryUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.ChanelListBean;
import com.weltevel.tv.main.bean.ResultBean;
import com.weltevel.tv.main.response.ChannelItemResponse;
import com.weltevel.tv.utils.MMKVUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 獲取節目單列表信息
 */
public class ChannelDataListApiUtils {

    /**
     * These are MMKV keys. The two private ones hold the raw encrypted reply and the time in ms
     * when it was saved.
     */
    public static final String SET_CLASS_TOP_KEY = "SET_CLASS_TOP_KEY";
    public static final String CLASS_CHANNEL_INDEX_DATA_KEY = "ClassChannelIndex_Info";
    /**
     * 頻道私有狀態
     */
    public static final String CLASS_PRIVATE_SWITCH_KEY = "Channel_Private_Sate";
    public static final String CLASS_COLLECTS_LIST_KEY = "Collects";
    private static final String CHANNEL_DATA_LIST_KEY = "CHANNEL_DATA_LIST_KEY";
    private static final String CHANNEL_DATA_CACHE_DATE_KEY = "CHANNEL_DATA_CACHE_DATE_KEY";
    public static final String COLLECT_DATA_lIST_KEY = "Collect_Data";

    /**
     * Adds the classes from the cached reply to itemResponses. It then sets isCollect = 1 on each
     * channel in those classes whose id matches a stored favorite, and appends the favorites as
     * one more class named by the collect_str resource. Stored favorites get their play URL, cache
     * time and replay count reset before use. It returns the decrypted list bean, not
     * itemResponses.
     */
    public static ChanelListBean groupingBy(List<ChannelItemResponse> itemResponses) {
        String dataStrOne = MMKVUtil.getValue (CHANNEL_DATA_LIST_KEY, "");
        ResultBean resultBeanOne = JSON.parseObject (dataStrOne, ResultBean.class);
        String json = UBEDCryUtils.aesDecrypt (resultBeanOne.sign, resultBeanOne.iv);
        ChanelListBean chanelListBean = JSON.parseObject (json, ChanelListBean.class);
        itemResponses.addAll (chanelListBean.return_live);
        String collectsStr = MMKVUtil.getValue (COLLECT_DATA_lIST_KEY, "{}");
        ChannelItemResponse channelItemResponse = JSON.parseObject (collectsStr, ChannelItemResponse.class);
        // A favorites record or class without a channel list throws inside this try. The error is
        // only logged, and the favorites class is still appended below.
        try {
            for (ChannelItemResponse item : channelItemResponse.channel) {
                item.playUrl = "";
                item.cacheUrlTime = 0;
                item.repaly_number = 0;
                for (ChannelItemResponse itemCell : itemResponses) {
                    List<ChannelItemResponse> itemCellList = itemCell.channel;
                    for (ChannelItemResponse channelItem : itemCellList) {
                        if (TextUtils.equals (item.id, channelItem.id)) {
                            channelItem.isCollect = 1;
                        }
                    }

                }
            }
        }catch (Throwable r) {
            r.printStackTrace ();
        }
        channelItemResponse.name = AppContext.getInstance ().getResources ().getString (R.string.collect_str);
        channelItemResponse.name_en = "Collects";
        itemResponses.add (channelItemResponse);
        return chanelListBean;
    }

    /**
     * Uses the cache unless it is empty, has no classes, or is older than timeoutBySecond * 1000
     * ms. For example, 300 gives 300000 ms, which is five minutes. Otherwise it tries each
     * common API host in order.
     */
    public static ChanelListBean requstChanelListData(int timeoutBySecond) throws Throwable {
        String dataStrOne = MMKVUtil.getValue (CHANNEL_DATA_LIST_KEY, "");
        // When no time is stored this reads 0, so the age becomes the whole epoch time and the
        // cache counts as expired.
        Long cacheCreateTime = MMKVUtil.getValue (CHANNEL_DATA_CACHE_DATE_KEY, 0L);
        Long differenceTime = new Date ().getTime () - cacheCreateTime;
        ChanelListBean chanelListBean = new ChanelListBean ();
        String json = "";
        if (!TextUtils.isEmpty (dataStrOne)) {
            try {
                ResultBean resultBeanOne = JSON.parseObject (dataStrOne, ResultBean.class);
                json = UBEDCryUtils.aesDecrypt (resultBeanOne.sign, resultBeanOne.iv);
                chanelListBean = JSON.parseObject (json, ChanelListBean.class);
            } catch (Throwable r) {
                r.printStackTrace ();
            }
        }
        // Keeps a usable bean when the cached text parses to null. A decrypt or parse failure
        // above already left the empty bean created earlier in place.
        if (null == chanelListBean) {
            chanelListBean = new ChanelListBean ();
        }
        if (TextUtils.isEmpty (dataStrOne) || chanelListBean.return_live.size () <= 0
                || differenceTime > timeoutBySecond * 1000){
            // Each request carries the reachability flag that ForeignUrlUtils.setIsForeign saved
            // during login. It reads 0 if login never stored it.
            int isForeign = ForeignUrlUtils.getIsForeign ();
            List<String> urlStrList = AppContext.getApiUrls ();
            // Starts as a not-connected error, which is what gets thrown when the host list is
            // empty. Each failed host then replaces it, so the caller sees the failure from the
            // last host tried.
            AppException e = AppException.notConnectError ("CHANNEL_DATA");
            String responseStr = "";
            for (int i = 0; i < urlStrList.size (); i++) {
                StringBuilder urlBuild = new StringBuilder();
                urlBuild.append (urlStrList.get (i));
                urlBuild.append ("/")
                        .append (AppContext.getInstance ().getString (R.string.UBLIVE_CHANNEL_LIST_URL));
                try {
                    Call<ResponseBody> call = Networks.getInstance ().getApi ().get (urlBuild.toString (),isForeign);
                    okhttp3.ResponseBody responseBody = call.execute ().body ();
                    if (null == responseBody) {
                        e = AppException.serviceError ("CHANNEL_DATA", "-10403", "SERVER_NOT_CONNECT");
                        continue;
                    }
                    // Kept raw and still encrypted, because that envelope is what gets cached and
                    // is decrypted again on later cache hits.
                    responseStr = responseBody.string ();
                    if (TextUtils.isEmpty (responseStr)) {
                        e = AppException.dataEmptyError ("CHANNEL_DATA");
                        continue;
                    }
                    ResultBean resultBeanOne = JSON.parseObject (responseStr, ResultBean.class);
                    if (TextUtils.isEmpty (resultBeanOne.sign)) {
                        e = AppException.dataParserError ("CHANNEL_DATA");
                        responseStr = "";
                        continue;
                    }
                    json = UBEDCryUtils.aesDecrypt (resultBeanOne.sign, resultBeanOne.iv);
                    if (TextUtils.isEmpty (json)) {
                        e = AppException.dataParserError ("CHANNEL_DATA");
                    }
                    // A payload that decrypts to empty text also ends the loop. json then stays
                    // empty, later hosts are not tried, and e is thrown.
                    break;
                } catch (Throwable th) {
                    th.printStackTrace ();
                    // A reply that failed to parse or decrypt is not the one to cache.
                    responseStr = "";
                    e = AppException.network ("CHANNEL_DATA", th);
                }
            }
            if (TextUtils.isEmpty (json)) {
                throw  e;
            }
            chanelListBean = JSON.parseObject (json, ChanelListBean.class);
            // keep the existing cache when no usable server response was read
            if (chanelListBean.return_live.size () > 0 && !TextUtils.isEmpty (responseStr)) {
                MMKVUtil.setValue (CHANNEL_DATA_LIST_KEY, responseStr);
                MMKVUtil.setValue (CHANNEL_DATA_CACHE_DATE_KEY, new Date().getTime ());
            }
        }
        // Cached and fresh data are checked alike. A cached reply whose code is not "99" is
        // therefore thrown as a service error carrying its code and text.
        if (!TextUtils.equals (chanelListBean.return_code, "99")) {
            throw  AppException.serviceError ("CHANNEL_DATA", chanelListBean.return_code, chanelListBean.return_txt);
        }
        return chanelListBean;
    }

    /**
     * 對包含置頂標識的class分类置頂處理
     */
    public static void sortTopClasss(List<ChannelItemResponse> itemResponses) {
        // Example: with classes [A, B, C] and stored top id B, the list becomes [B, A, C], and the
        // other classes keep their order. If several classes share that id, all are removed and
        // only the last one is put back in front. With no stored id or no match, the list is left
        // unchanged.
        try {
            String topClassId = MMKVUtil.getValue (SET_CLASS_TOP_KEY, "");
            if (TextUtils.isEmpty (topClassId)) return;
            ChannelItemResponse topModel = null;
            for (final Iterator<ChannelItemResponse> it = itemResponses.iterator ();it.hasNext ();) {
                ChannelItemResponse channelItemResponse = it.next ();
                if (TextUtils.equals (topClassId, channelItemResponse.id)) {
                    it.remove ();
                    topModel = channelItemResponse;
                }
            }
            if (null != topModel) {
                // The list is rebuilt in place, so callers holding the same list see the new
                // order.
                List<ChannelItemResponse> newData = new ArrayList<> ();
                newData.add (topModel);
                newData.addAll (itemResponses);
                itemResponses.clear ();
                itemResponses.addAll (newData);
            }
        } catch (Throwable r) {
            r.printStackTrace ();
        }
    }

}
