/*
 * Robolectric tests of splash ads and app updates driven by an edited login.json. The stored
 * splash-ad list grows and shrinks with the served list, stored ads are shown at launch, and a
 * newer version either installs through the file provider or is refused when its package differs.
 */
package com.weltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ubdata.host.Tv;
import com.weltevel.tv.dialog.UpateDialog;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.main.utils.FileUtils;
import com.weltevel.tv.splash.SplashActivity;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.SplashAdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdsUpdateTest {

    static String splashAds() {
        // The stored list as JSON text, or "" when nothing is stored.
        return (String) MMKVUtil.getValue(SplashAdUtils.SPLASH_AD_DATA_LIST_KEY, "");
    }

    static void relaunch(Tv tv) {
        // step lets the finish take effect before launch starts a new splash.
        tv.top().finish();
        tv.step();
        tv.launch();
    }

    @Test
    public void theAdListsAreSyncedAndTheNextLaunchShowsTheStoredAdsInTurn() throws Exception {
        try (Tv tv = new Tv()) {
            String second = "{\"url\": \"http://cdn.ubtv.example:18080/static/qr2.png\", \"type\": 1}";
            // Adds a second splash ad after the first in the served list.
            tv.edit("login.json", "ad_splash.png\", \"type\": 1}", "ad_splash.png\", \"type\": 1}, " + second);
            tv.startMain();
            tv.waitUntil("the first ad", 10, () -> splashAds().contains("ad_splash"));
            // After the first start only the first ad is stored, and its image has been downloaded
            // to the splash-ad folder.
            assertFalse(splashAds().contains("qr2"));
            File first = new File(FileUtils.getSplashAdFolder(tv.app), "ad_splash");
            assertTrue(first.isFile());

            relaunch(tv);
            // The relaunch shows the stored ad, with the countdown visible and counting to 2 and
            // the image as background, and the second ad is stored only after this launch reaches
            // the main screen.
            assertEquals(View.VISIBLE, tv.top().findViewById(R.id.tv_interval).getVisibility());
            tv.waitUntil("the countdown", 3, () -> tv.texts().contains("跳過  2"));
            ImageView background = tv.top().findViewById(R.id.iv_bg);
            assertNotNull(background.getDrawable());
            tv.waitUntil("the main screen", 15, () -> tv.top() instanceof MainActivity);
            tv.waitUntil("the second ad", 10, () -> splashAds().contains("qr2"));

            // The first ad is removed from the served list. At the next launch the stored order
            // already has qr2 first, and once the main screen is reached the old ad's file and
            // entry are gone.
            tv.edit("login.json", "{\"url\": \"http://cdn.ubtv.example:18080/static/ad_splash.png\", \"type\": 1}, ", "");
            relaunch(tv);
            assertTrue(splashAds(), splashAds().indexOf("qr2") < splashAds().indexOf("ad_splash"));
            tv.waitUntil("the main screen", 15, () -> tv.top() instanceof MainActivity);
            tv.waitUntil("the old ad deleted", 5, () -> !first.exists());
            assertFalse(splashAds().contains("ad_splash"));
        }
    }

    @Test
    public void aNewerVersionDownloadsAndInstallsThroughTheFileProvider() throws Exception {
        try (Tv tv = new Tv()) {
            // A higher version code with force set gives a dialog without cancel, and OK downloads
            // the APK and sends a VIEW intent for it through the file provider, leaving the splash
            // on top.
            tv.edit("login.json", "\"version_code\": 328", "\"version_code\": 329");
            tv.edit("login.json", "\"force\": 0", "\"force\": 1");
            tv.launch();
            tv.waitUntil("the update dialog", 10, () -> tv.dialog() instanceof UpateDialog);
            assertEquals(View.GONE, tv.dialog().findViewById(R.id.tv_cancel).getVisibility());
            assertTrue(tv.dialog().isShowing());
            tv.press("OK");
            tv.waitUntil("the install", 15, () -> !tv.otherIntents.isEmpty());
            Intent install = tv.otherIntents.get(0);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("com.ubdata.hdtv.fileProvider", install.getData().getAuthority());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(tv.top() instanceof SplashActivity);
        }
    }

    @Test
    public void anUpdateOfAnotherPackageIsRefused() throws Exception {
        try (Tv tv = new Tv()) {
            tv.edit("login.json", "\"version_code\": 328", "\"version_code\": 329");
            // The APK now holds another package. Force is unchanged, so cancel shows, and OK ends
            // with a mismatch toast that the dialog's button also shows, with no install intent.
            tv.edit("login.json", "static/update.apk", "static/other.apk");
            tv.launch();
            tv.waitUntil("the update dialog", 10, () -> tv.dialog() instanceof UpateDialog);
            assertEquals(View.VISIBLE, tv.dialog().findViewById(R.id.tv_cancel).getVisibility());
            TextView update = tv.dialog().findViewById(R.id.tv_update);
            tv.press("OK");
            tv.waitUntil("the refusal", 15, () -> "包名不一致，更新失败！".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("包名不一致，更新失败！", update.getText().toString());
            assertTrue(tv.otherIntents.isEmpty());
        }
    }
}
