/*
 * Keeps a cached, rotating list of splash ads in MMKV under one key, with each ad's media stored
 * as a file. showSplashAd reads the list, drops entries whose file is gone, hands the first ad to
 * the listener and saves the list rotated by one, so the next launch gets the next ad.
 * onDownloadSplashAdData reconciles the cache with the server list on a new thread: local ads the
 * server no longer lists are deleted, kept ads keep their local order, and the first server ad not
 * yet cached is downloaded. That ad is appended once its file exists, so each call fetches at most
 * one new ad.
 */
package com.weltevel.tv.utils;

import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.main.response.AdResponse;
import com.weltevel.tv.main.utils.FileUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SplashAdUtils {

    /**
     * MMKV key holding the cached ad list as a JSON array; every read and write in this class goes
     * through it.
     */
    public static String SPLASH_AD_DATA_LIST_KEY = "SPLASH_AD_DATA_LIST_KEY";
    public static void showSplashAd(OnSplashAdListener listener) {
        try {
            String jsonData = MMKVUtil.getValue(SplashAdUtils.SPLASH_AD_DATA_LIST_KEY,"");
            // A missing or malformed cache means no ad, so the listener goes straight to the main
            // screen.
            if(TextUtils.isEmpty(jsonData) || !JSON.isValidArray(jsonData)) {
                listener.openMain();
                return;
            }
            List<AdResponse> localADvList = JSON.parseArray(jsonData,AdResponse.class);
            //移除文件不存在的广告
            Iterator<AdResponse> iterator = localADvList.iterator();
            while (iterator.hasNext()) {
                AdResponse ad = iterator.next();
                // A cached entry only counts while its downloaded file is still on disk.
                if(!FileUtils.isFileExists(ad.getSplashAdFilePath())) {
                    iterator.remove();
                    continue;
                }
            }
            if(localADvList.size() > 0) {
                // The head of the list is shown now, and saveAdList moves it to the tail: with ads
                // A, B, C this launch shows A and stores B, C, A.
                AdResponse ad = localADvList.get(0);
                //还原
                saveAdList(localADvList);
                listener.openMainLoadAd(ad);
            } else {
                //还原
                saveAdList(localADvList);
                listener.openMain();
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure while reading or parsing still lets the app continue to the main screen.
            listener.openMain();
        }
    }

    private static void saveAdList(List<AdResponse> localADvList) {
        // An empty list is stored as an empty string, so the next read falls into the no-cache
        // branch.
        String jsonData = "";
        if(localADvList.size() > 0) {
            try {
                //第一个  转换到最后 还原
                if(localADvList.size() > 1) {
                    AdResponse ad1 = localADvList.get(0);
                    localADvList.remove(0);
                    localADvList.add(ad1);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            jsonData = JSON.toJSONString(localADvList);
        }
        MMKVUtil.setValue(SPLASH_AD_DATA_LIST_KEY, jsonData);
    }

    public static void onDownloadSplashAdData(List<AdResponse> adResponses) {
        // Filled inside the map step and appended to later by the download callback, so both
        // stages work on this one list.
        List<AdResponse> localADv = new ArrayList<>();
        Observable.just(adResponses).map((serverAds)-> {
            try {
                String jsonData = MMKVUtil.getValue(SPLASH_AD_DATA_LIST_KEY, "");
                if (!TextUtils.isEmpty(jsonData) && JSON.isValidArray(jsonData)) {
                    List<AdResponse> localADvList = JSON.parseArray(jsonData,AdResponse.class);
                    localADv.addAll(localADvList);
                }

                // Stays empty when the server sends no ads, so nothing is downloaded in that case.
                List<AdResponse> returnList = new ArrayList<>();
                if (serverAds.size() > 0) {
                    //删除多余广告
                    List<AdResponse> delectAdList = new ArrayList<>();
                    // Local ads whose url matches no server ad are taken out of the cache and
                    // collected for file deletion.
                    Iterator<AdResponse> iterator = localADv.iterator();
                    while (iterator.hasNext()) {
                        AdResponse ad = iterator.next();
                        boolean remove = true;
                        for (int i = 0; i < serverAds.size(); i++) {
                            if (TextUtils.equals(ad.url, serverAds.get(i).url)) {
                                remove = false;
                                break;
                            }
                        }
                        if (remove) {
                            iterator.remove();
                            delectAdList.add(ad);
                        }
                    }

                    // delectAdData subscribes without a scheduler, so the deletion runs on this
                    // worker thread before reconciliation continues.
                    delectAdData(delectAdList);

                    //排序
                    for (int i = 0; i < localADv.size(); i++) {
                        // Kept ads are numbered by their current local order; after a rotation to
                        // B, C, A they get 0, 1 and 2, so the rotation survives the refresh.
                        localADv.get(i).sort = i;
                    }

                    //筛选出来需要下载的广告
                    Iterator<AdResponse> iterator2 = serverAds.iterator();
                    List<AdResponse> downloadAdList = new ArrayList<>();
                    while (iterator2.hasNext()) {
                        AdResponse ad = iterator2.next();
                        boolean remove = false;
                        for (int i = 0; i < localADv.size(); i++) {
                            AdResponse localAd = localADv.get(i);
                            if (TextUtils.equals(ad.url, localAd.url)) {
                                // The server object inherits the local sort number and replaces
                                // the local entry in the saved list, so the cache takes the
                                // server's copy of each kept ad.
                                ad.sort = localAd.sort;
                                remove = true;
                                downloadAdList.add(ad);
                                break;
                            }
                        }
                        if(remove) {
                            // After this loop, serverAds holds only the server ads that are not
                            // stored locally. Those become the download candidates.
                            iterator2.remove();
                            continue;
                        }
                    }

                    //排序按照广告顺序
                    try {
                        // Sorting by the inherited numbers restores the local rotation order; the
                        // server's ordering is ignored for ads that are already cached.
                        Collections.sort(downloadAdList,(o1,o2) -> {
                            return Integer.compare(o1.sort,o2.sort);
                        });
                        localADv.clear();
                        localADv.addAll(downloadAdList);
                        // The saved cache now holds only ads that are both cached and still listed
                        // by the server; new ads are added only after their download finishes.
                        MMKVUtil.setValue(SPLASH_AD_DATA_LIST_KEY, JSON.toJSONString(localADv));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // Only server ads with no cached counterpart reach the subscriber.
                    returnList = serverAds;
                } else {
                    delectAdData(localADv);
                }
                return returnList;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }).compose(SchedulerUtils.applyNewThreadSchedulers())
                .subscribe((downlaods) -> {
                    try {
                        // Only the first uncached ad is downloaded per refresh; the rest wait for
                        // later calls.
                        if(downlaods.size() > 0) {
                            AdResponse ad = downlaods.get(0);
                            String filePath = ad.getSplashAdFilePath();
                            // The file is saved in the splash ad folder under the url-derived
                            // name, while completion checks filePath, so both paths must point to
                            // the same file for the ad to be cached.
                            DownloadTask downloadTask = new DownloadTask.Builder(ad.url,FileUtils.getSplashAdFolder(AppContext.getInstance()).getAbsolutePath(),FileUtils.getFileNameNoFormat(ad.url))
                                    .build();
                            downloadTask.enqueue(new OnDownloadListener() {
                                @Override
                                public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                                    try {
                                        if(cause == EndCause.COMPLETED){
                                            // The ad joins the tail of the cache only when its
                                            // file exists, matching the check that showSplashAd
                                            // applies.
                                            if(FileUtils.isFileExists(filePath)) {
                                                localADv.add(ad);
                                                MMKVUtil.setValue(SPLASH_AD_DATA_LIST_KEY, JSON.toJSONString(localADv));
                                            }
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }, (e)-> {
                    e.printStackTrace();
                });
    }

    /**
     * Deletes each ad's splash file; an empty list skips building the chain.
     */
    private static void delectAdData(List<AdResponse> list) {
        if(list.size() > 0) {
            Observable.just(list)
                    .map((ads)-> {
                        for (int i = 0; i < ads.size(); i++) {
                            FileUtils.deleteFile(ads.get(i).getSplashAdFilePath());
                        }
                        return "";
                    })
                    .subscribe();
        }
    }


}
