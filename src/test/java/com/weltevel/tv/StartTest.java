/*
 * Robolectric tests of start-up: the splash loading the config and handing over to the main
 * screen, the permission request, language and notices applied at start, and the proxy check.
 * Tests either launch the splash and inspect it, or go straight to startMain. They then check
 * AppManager's activity stack, AppContext's URL lists, stored MMKV values and the top activity.
 */
package com.weltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.ubdata.host.Tv;
import com.weltevel.baselib.AppManager;
import com.weltevel.baselib.view.MarqueeView;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.main.NetProxyErrorActivity;
import com.weltevel.tv.main.utils.FileUtils;
import com.weltevel.tv.splash.SplashActivity;
import com.weltevel.tv.utils.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsTheConfigAndTheMainScreenPlaysTheFirstChannel() throws Exception {
        try (Tv tv = new Tv()) {
            tv.launch();
            // The splash shows the app name and version. Both the API and the login URL lists are
            // loaded before the main screen starts.
            assertTrue(tv.texts().toString(), tv.texts().contains("UB Live(V3.2.8)"));
            assertTrue(AppContext.getApiUrls().contains("http://api.ubtv.example:18080"));
            assertTrue(AppContext.getApiLoginUrls().contains("http://login.ubtv.example:18080"));
            assertTrue(AppManager.getManager().currentActivity() instanceof SplashActivity);
            tv.startMain();
            // ch1 plays with its fftoken. Once main is current, the splash is gone from
            // AppManager's stack.
            assertEquals("ff-ch1", tv.player().getMapHeadData().get("fftoken"));
            assertTrue(AppManager.getManager().currentActivity() instanceof MainActivity);
            assertFalse(AppManager.getManager().isExistActivity(SplashActivity.class));
        }
    }

    @Test
    public void splashAsksForItsPermissionsAndOpensTheStoreOnceGranted() throws Exception {
        try (Tv tv = new Tv()) {
            // Storage permissions are denied first, so the splash has to request them, and half a
            // second is allowed for the request.
            shadowOf(tv.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            tv.launch();
            tv.waitSeconds(0.5);
            Activity splash = tv.top();
            assertTrue(splash instanceof SplashActivity);
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
            // Robolectric does not deliver onRequestPermissionsResult by itself, so the grant is
            // applied and the result is passed in by hand. The main screen must then open, and
            // MMKV's default file must exist in its directory.
            shadowOf(tv.app).grantPermissions(asked);
            splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            tv.waitUntil("the main screen", 20, () -> tv.top() instanceof MainActivity);
            assertTrue(new File(FileUtils.getMMKVDirPath(), "mmkv.default").isFile());
        }
    }

    @Test
    public void theStoredLanguageAppliesAtTheNextStart() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // Storing 1 while the app runs must switch the next start to English.
            MMKVUtil.setValue("save_language", 1);
            tv.top().finish();
            tv.step();
            tv.startMain();
            assertEquals(Locale.ENGLISH.getLanguage(), tv.top().getResources().getConfiguration().getLocales().get(0).getLanguage());
        }
    }

    @Test
    public void theMarqueeShowsTheConfigsNotices() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            MarqueeView<?> marquee = tv.top().findViewById(R.id.marqueeView);
            // The marquee must be shown with children before its notice text is checked.
            tv.waitUntil("the notices", 5, () -> marquee.isShown() && marquee.getChildCount() > 0);
            assertTrue(tv.texts().contains("歡迎使用 UB Live"));
        }
    }

    @Test
    public void aProxySetOpensTheProxyErrorScreen() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            Activity main = tv.top();
            // Setting a proxy while main runs replaces main with the proxy error screen and
            // destroys it. OK there leaves no top activity.
            tv.proxy("127.0.0.1:3128");
            tv.waitUntil("the proxy error screen", 5, () -> tv.top() instanceof NetProxyErrorActivity);
            assertTrue(main.isDestroyed());
            tv.press("OK");
            tv.waitUntil("leaving", 5, () -> tv.top() == null);
        }
    }
}
