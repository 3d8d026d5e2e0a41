package com.iflytek.cloud;

/**
 * Stand-in for the iflytek speech SDK: the codes this stand-in gives.
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int MSP_ERROR_NO_DATA = 10118;
}
