package com.weltevel.baselib.abs;

import android.content.Intent;

/**
 * Receives the permission grant and the activity result of an AbsFragmentActivity.
 */
public interface AbsPermissionsdListenner {

    void onHasPermissionsdDo(String... permissions);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
