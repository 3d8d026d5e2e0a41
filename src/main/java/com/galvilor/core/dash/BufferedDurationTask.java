/*
 * Callable that reads the buffered duration from the estimator's player interactor, so a
 * FutureTask can run it on another thread.
 */
package com.galvilor.core.dash;

import java.util.concurrent.Callable;

class BufferedDurationTask implements Callable {
    final DashBufferEstimator estimator;

    BufferedDurationTask(DashBufferEstimator estimator) {
        this.estimator = estimator;
    }

    @Override
    public Object call() {
        return estimator.p2pConfig.getPlayerInteractor().onBufferedDuration();
    }
}
