package com.weltevel.tv.utils;

import com.weltevel.tv.main.response.AdResponse;

public interface OnSplashAdListener {

    /**
     * No ad to show.
     */
    void openMain();

    /**
     * Show this stored ad before loading.
     */
    void openMainLoadAd(AdResponse adResponse);
}
