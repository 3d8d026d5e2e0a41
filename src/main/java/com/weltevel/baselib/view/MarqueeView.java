/*
 * A ViewFlipper that shows one white, single-line TextView per item, each for five seconds in
 * turn.
 */
package com.weltevel.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Flips through one line of text per item.
 */
public class MarqueeView<T> extends ViewFlipper {

    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the earlier views first, so a second call replaces the list; text comes from
     * String.valueOf, so a null item shows "null".
     */
    public void startWithList(List<T> items) {
        removeAllViews();
        for (T item : items) {
            TextView textView = new TextView(getContext());
            textView.setSingleLine(true);
            textView.setTextColor(0xffffffff);
            textView.setText(String.valueOf(item));
            addView(textView);
        }
        setFlipInterval(5000);
        startFlipping();
    }
}
