/*
 * Pairs a task's outcome, either run's value or the caught Throwable, with its listener.
 */
package com.weltevel.baselib.abs;

public class AbsThreadResultBean<T> {
    public Object mResult;
    public AbsThreadListener<T> mListener;

    public AbsThreadResultBean(Object result, AbsThreadListener<T> listener) {
        this.mResult = result;
        this.mListener = listener;
    }
}
