/*
 * Estimates how much media is buffered by asking the player interactor through
 * BufferedDurationTask on the shared handler thread. A fallback delay covers the case where the
 * player reports a negative value, and clearInitialDelay turns that fallback off for one call.
 */
package com.galvilor.core.dash;

import com.galvilor.core.abs.AbsP2pEngine;
import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.core.p2p.P2pThreadHolder;
import com.orhanobut.logger.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DashBufferEstimator extends AbsP2pEngine {

    /**
     * Chooses the fallback for the next estimate only, because estimateBufferedDuration sets it
     * back to true on every call.
     */
    private boolean initialDelayPending = true;

    public DashBufferEstimator(P2pConfig config, P2pStatisticsListener listener, boolean isLive) {
        super(config, listener, isLive);
    }

    @Override
    public void clearInitialDelay() {
        initialDelayPending = false;
    }

    @Override
    public long estimateBufferedDuration() {
        long defaultDelay = initialDelayPending ? 10000 : 0;
        initialDelayPending = true;

        // Ask the player for its buffered duration on the handler thread, waiting at most 100 ms
        long offset = 6000;
        FutureTask task = new FutureTask(new BufferedDurationTask(this));
        P2pThreadHolder.handler.post(task);
        try {
            offset = (long) task.get(100, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }
        // A timeout or failure leaves offset at 6000, which is logged and returned. Only a
        // negative answer from the player uses the fallback: 10000 on a call not preceded by
        // clearInitialDelay, or 0 right after one.
        if (offset >= 0) {
            Logger.i("onBufferedDuration: " + offset);
        } else {
            offset = defaultDelay;
        }
        return offset;
    }
}
