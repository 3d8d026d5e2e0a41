package com.weltevel.baselib.abs;

import android.app.Application;

/**
 * Base application that keeps the running instance for code with no context at hand.
 */
public class AbsApplication extends Application {

    private static AbsApplication instance;

    public static AbsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
