package com.iflytek.cloud;

/**
 * Stand-in for the iflytek speech SDK: told the result of creating a recognizer.
 */
public interface InitListener {
    void onInit(int code);
}
