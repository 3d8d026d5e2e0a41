/*
 * Single-line EditText limited to eight characters by a length filter.
 */
package com.weltevel.baselib.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry for an 8-character code.
 */
public class VerifyCodeView extends EditText {

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // setFilters replaces any filters set before, including a maxLength given in XML.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
    }

    /**
     * Trimmed, so leading and trailing spaces do not count.
     */
    public String getEditContent() {
        return getText().toString().trim();
    }
}
