package com.weltevel.tv.main;

import android.os.Bundle;

import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.tv.R;

/**
 * Opened when the network goes through an HTTP proxy: says so and lets the user leave the app.
 */
public class NetProxyErrorActivity extends AbsFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_proxy_error);
        findViewById(R.id.tv_exit).setOnClickListener(v -> finish());
    }
}
