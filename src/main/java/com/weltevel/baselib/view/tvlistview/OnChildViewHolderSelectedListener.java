/*
 * No-op callbacks that TvListView invokes after it selects a row and on each key-up; override them
 * to react.
 */
package com.weltevel.baselib.view.tvlistview;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

public class OnChildViewHolderSelectedListener {

    public void onChildViewHolderSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

}
