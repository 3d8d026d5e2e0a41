package com.iflytek.cloud.ui;

/**
 * Stand-in for the iflytek speech SDK's listening dialog, which the app does not show.
 */
public class RecognizerDialog {
}
