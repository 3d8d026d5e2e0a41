package com.iflytek.cloud;

/**
 * Stand-in for the iflytek speech SDK: the dictation JSON of one result.
 */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
