/*
 * Transformers for compose() that subscribe on a background scheduler and deliver results on the
 * Android main thread.
 */
package com.weltevel.baselib.api;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Work on a background thread, results on the main thread.
 */
public class SchedulerUtils {

    /**
     * Starts a new thread for every subscription.
     */
    public static <T> ObservableTransformer<T, T> applyNewThreadSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the shared io pool, which reuses its threads.
     */
    public static <T> ObservableTransformer<T, T> applyIoSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
