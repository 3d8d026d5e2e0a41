package com.weltevel.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView moved through with the D-pad.
 */
public class TvGridView extends GridView {

    public TvGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }
}
