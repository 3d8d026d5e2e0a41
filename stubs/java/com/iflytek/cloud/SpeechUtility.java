package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iflytek speech SDK (not served by any registry): no speech cloud here.
 */
public class SpeechUtility {

    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }
}
