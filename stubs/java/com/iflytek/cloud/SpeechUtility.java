package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iflytek speech SDK (not served by any registry): no speech cloud here.
 */
public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
