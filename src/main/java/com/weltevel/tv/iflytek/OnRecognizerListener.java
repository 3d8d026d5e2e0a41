package com.weltevel.tv.iflytek;

import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;

/**
 * The recognizer's listener with empty defaults, so a caller overrides only onResult and onError.
 */
public interface OnRecognizerListener extends RecognizerListener {

    @Override
    default void onVolumeChanged(int volume, byte[] data) {
    }

    @Override
    default void onBeginOfSpeech() {
    }

    @Override
    default void onEndOfSpeech() {
    }

    @Override
    default void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
