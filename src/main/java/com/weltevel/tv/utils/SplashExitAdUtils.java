/*
 * Reconciles a cached list of exit ads, stored as a JSON array in MMKV, with the server's ad list
 * and downloads at most one missing ad per call. Unlike the splash version, reconciliation runs on
 * the calling thread with no scheduler, and entries whose exit-ad file is missing are dropped
 * before the comparison with the server. Kept ads retain their local order and are replaced by the
 * matching server objects. The first uncached server ad is downloaded and appended to the list
 * once its file exists.
 */
package com.weltevel.tv.utils;

import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.main.response.AdResponse;
import com.weltevel.tv.main.utils.FileUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SplashExitAdUtils {

    /**
     * MMKV key for the cached exit-ad list, kept apart from the splash list.
     */
    public static String SPLASH_EXIT_AD_DATA_LIST_KEY = "SPLASH_EXIT_AD_DATA_LIST_KEY";


    public static void onDownloadAdData(List<AdResponse> adResponses) {
        try {
            // Shared by the reconcile step and the download callback, which appends to it after it
            // has already been saved once.
            List<AdResponse> localADv = new ArrayList<>();
            Observable.just(adResponses).map((serverAds)-> {
                try {
                    String jsonData = MMKVUtil.getValue(SPLASH_EXIT_AD_DATA_LIST_KEY, "");
                    if (!TextUtils.isEmpty(jsonData) && JSON.isValidArray(jsonData)) {
                        List<AdResponse> localADvList = JSON.parseArray(jsonData,AdResponse.class);
                        localADv.addAll(localADvList);
                    }
                    //移除文件不存在的广告
                    Iterator<AdResponse> iterator = localADv.iterator();
                    while (iterator.hasNext()) {
                        AdResponse ad = iterator.next();
                        // Dropped entries are neither kept nor deleted again; their urls then
                        // count as uncached and are downloaded anew if the server still lists
                        // them.
                        if(!FileUtils.isFileExists( ad.getSplashExitAdFilePath())) {
                            iterator.remove();
                            continue;
                        }
                    }
                    List<AdResponse> returnList = new ArrayList<>();
                    // An empty server list deletes every remaining cached file, and this branch
                    // writes nothing to MMKV.
                    if (serverAds.size() > 0) {
                        //删除多余广告
                        List<AdResponse> delectAdList = new ArrayList<>();
                        Iterator<AdResponse> iterator2 = localADv.iterator();
                        while (iterator2.hasNext()) {
                            AdResponse ad = iterator2.next();
                            boolean remove = true;
                            for (int i = 0; i < serverAds.size(); i++) {
                                if (TextUtils.equals(ad.url, serverAds.get(i).url)) {
                                    remove = false;
                                    break;
                                }
                            }
                            if (remove) {
                                iterator2.remove();
                                delectAdList.add(ad);
                            }
                        }

                        // Deletion runs synchronously on the calling thread, because delectAdData
                        // subscribes without a scheduler.
                        delectAdData(delectAdList);

                        //排序
                        for (int i = 0; i < localADv.size(); i++) {
                            // Sort numbers record the surviving local order; cached X, Y, Z with Y
                            // gone become X = 0 and Z = 1.
                            localADv.get(i).sort = i;
                        }

                        //筛选出来需要下载的广告
                        Iterator<AdResponse> iterator3 = serverAds.iterator();
                        List<AdResponse> downloadAdList = new ArrayList<>();
                        while (iterator3.hasNext()) {
                            AdResponse ad = iterator3.next();
                            boolean remove = false;
                            for (int i = 0; i < localADv.size(); i++) {
                                AdResponse localAd = localADv.get(i);
                                if (TextUtils.equals(ad.url, localAd.url)) {
                                    // The server object inherits that number and stands in for the
                                    // local copy in the saved list.
                                    ad.sort = localAd.sort;
                                    remove = true;
                                    downloadAdList.add(ad);
                                    break;
                                }
                            }
                            if(remove) {
                                // What remains in serverAds afterwards is exactly the set of ads still to
                                // download.
                                iterator3.remove();
                                continue;
                            }
                        }
                        //排序按照广告顺序
                        try {
                            // Orders the kept server objects by the inherited local positions
                            // before the list is saved.
                            Collections.sort(downloadAdList,(o1,o2) -> {
                                return Integer.compare(o1.sort,o2.sort);
                            });
                            localADv.clear();
                            localADv.addAll(downloadAdList);
                            MMKVUtil.setValue(SPLASH_EXIT_AD_DATA_LIST_KEY, JSON.toJSONString(localADv));
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        // Only server ads with no cached counterpart reach the subscriber.
                        returnList = serverAds;
                    } else {
                        delectAdData(localADv);
                    }
                    return returnList;
                } finally {

                }
            }).subscribe((downlaods) -> {
                try {
                    // Only the head of the candidates is downloaded; further missing ads wait for
                    // later calls.
                    if(downlaods.size() > 0) {
                        AdResponse ad = downlaods.get(0);
                        String filePath = ad.getSplashExitAdFilePath();
                        // Saved under the exit ad folder with the url-derived file name, and
                        // filePath is the location checked on completion.
                        DownloadTask downloadTask = new DownloadTask.Builder(ad.url,FileUtils.getSplashExitAdFolder(AppContext.getInstance()).getAbsolutePath(),FileUtils.getFileNameNoFormat(ad.url))
                                .build();
                        downloadTask.enqueue(new OnDownloadListener() {
                            @Override
                            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                                try {
                                    // Any other end cause, such as an error or cancel, leaves the
                                    // cache untouched.
                                    if(cause == EndCause.COMPLETED){
                                        if(FileUtils.isFileExists(filePath)) {
                                            //防止没有这个文件触发崩溃
                                            localADv.add(ad);
                                            MMKVUtil.setValue(SPLASH_EXIT_AD_DATA_LIST_KEY, JSON.toJSONString(localADv));
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }, (e)-> {
                e.printStackTrace();
            });
        } catch (Throwable e) {
            // Exceptions thrown while building or subscribing the chain are only printed; errors
            // inside map reach the error consumer above.
            e.printStackTrace();
        }
    }

    /**
     * 删除广告文件
     */
    private static void delectAdData(List<AdResponse> list) {
        // Deletes each ad's exit file; an empty list skips building the chain.
        if(list.size() > 0) {
            Observable.just(list)
                    .map((ads)-> {
                        for (int i = 0; i < ads.size(); i++) {
                            AdResponse ad = ads.get(i);
                            FileUtils.deleteFile(ad.getSplashExitAdFilePath());
                        }
                        return "";
                    })
                    .subscribe();
        }
    }


}
