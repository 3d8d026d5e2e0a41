/*
 * Task callbacks for onSchedulersTask: override run for the work, and onSucceed or onError for its
 * outcome.
 */
package com.weltevel.baselib.abs;

public class AbsThreadListener<T> {
    public T value;

    public AbsThreadListener() {
    }

    public AbsThreadListener(T value) {
        this.value = value;
    }

    public T run() throws Throwable {
        return null;
    }

    public void onError(Throwable t) {
    }

    public void onSucceed(T t) {
    }
}
