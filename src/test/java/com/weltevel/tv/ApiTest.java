/*
 * Robolectric tests of the app's API calls against a local backend whose replies come from
 * editable JSON files. They cover the login and its headers, channel-list caching, the error
 * dialogs for a failed login, unreachable hosts and a required code, host refresh from OSS,
 * play-URL caching, type-5 channels and the phone sign-in screen.
 */
package com.weltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ubdata.backend.Backend;
import com.ubdata.host.Tv;
import com.weltevel.tv.api.ChannelDataListApiUtils;
import com.weltevel.tv.api.UBPlayUrlApiUtils;
import com.weltevel.tv.dialog.AuthFailDialog;
import com.weltevel.tv.dialog.LoadingDailog;
import com.weltevel.tv.dns.DNSListActivity;
import com.weltevel.tv.dns.PhoneSignInActivity;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.main.response.ChannelItemResponse;
import com.weltevel.tv.splash.SplashActivity;
import com.weltevel.tv.utils.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Test
    public void theConfigComesFromTheNextHostWithTheBoxsIdentityAndTheListFromCacheWhileFresh() throws Throwable {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // Exactly one login call, sent to the first API host with the box's identity headers:
            // deviceFlag 0, model from Build.MODEL, and version code 328.
            List<Backend.Hit> logins = tv.backend().hits("/api/login/info");
            assertEquals(1, logins.size());
            Backend.Hit login = logins.get(0);
            assertEquals("api.ubtv.example:18080", login.headers.get("Host"));
            assertEquals("0", login.headers.get("deviceFlag"));
            assertEquals("robolectric", login.headers.get("model"));
            assertEquals("328", login.headers.get("version"));
            // The token from the login reply is sent with the channel-list call and stored under
            // LOGIN_TOKEN_DATA_KEY.
            assertEquals("tok-0001", tv.backend().hits("/api/channel/list").get(0).headers.get("token"));
            assertEquals("tok-0001", MMKVUtil.getValue("LOGIN_TOKEN_DATA_KEY", ""));

            // With 300 the stored list is still fresh and no request goes out, while -1 makes a
            // new request.
            ChannelDataListApiUtils.requstChanelListData(300);
            assertEquals(1, tv.backend().hits("/api/channel/list").size());
            ChannelDataListApiUtils.requstChanelListData(-1);
            assertEquals(2, tv.backend().hits("/api/channel/list").size());

            // a reply without sign is no list: the stale cache is used and kept as it was
            String cache = (String) MMKVUtil.getValue("CHANNEL_DATA_LIST_KEY", "");
            // The backend serves files under its data folder by path, so a host ending in
            // /unsigned answers the list call with only a return_code.
            Files.createDirectories(tv.data.resolve("unsigned/api/channel"));
            Files.writeString(tv.data.resolve("unsigned/api/channel/list"), "{\"return_code\":\"99\"}");
            // Making that host the only API host sends both calls to it.
            AppContext.getApiUrls().clear();
            AppContext.getApiUrls().add("http://cdn.ubtv.example:18080/unsigned");
            // Both calls fall back to the stored list, so they return equal channel counts, and
            // the stored cache string is left unchanged.
            assertEquals(ChannelDataListApiUtils.requstChanelListData(300).return_live.size(),
                    ChannelDataListApiUtils.requstChanelListData(-1).return_live.size());
            assertEquals(cache, MMKVUtil.getValue("CHANNEL_DATA_LIST_KEY", ""));
        }
    }

    @Test
    public void aFailingConfigShowsTheErrorDialogWhoseActionRetriesAndWhoseExitCloses() throws Exception {
        try (Tv tv = new Tv()) {
            // The login returns code -7 with text "paused", shown as "LOGIN: paused(-7)". After
            // code 99 is restored, OK retries and reaches the main screen.
            tv.edit("login.json", "\"return_code\": \"99\"", "\"return_code\": \"-7\"");
            tv.edit("login.json", "\"return_txt\": \"ok\"", "\"return_txt\": \"paused\"");
            tv.launch();
            tv.waitUntil("the error dialog", 10, () -> tv.dialog() instanceof AuthFailDialog);
            assertTrue(tv.texts().toString(), tv.texts().contains("LOGIN: paused(-7)"));
            tv.edit("login.json", "\"return_code\": \"-7\"", "\"return_code\": \"99\"");
            tv.press("OK");
            tv.waitUntil("the main screen", 10, () -> tv.top() instanceof MainActivity);

            tv.edit("login.json", "\"return_code\": \"99\"", "\"return_code\": \"-7\"");
            tv.launch();
            tv.waitUntil("the error dialog", 10, () -> tv.dialog() instanceof AuthFailDialog);
            // RIGHT moves focus to the exit button, and OK there closes the splash.
            tv.press("RIGHT");
            tv.press("OK");
            tv.waitUntil("the splash closing", 5, () -> !(tv.top() instanceof SplashActivity));
        }
    }

    @Test
    public void anUnreachableApiServerOffersTheDnsLines() throws Exception {
        try (Tv tv = new Tv()) {
            // Both hosts are blocked and the OSS list's second host is on port 1, so no host
            // answers. The dialog asks to switch lines, and OK opens the DNS list.
            tv.edit("login.json", "\"blocked_hosts\": []", "\"blocked_hosts\": [\"api.ubtv.example:18080\", \"login.ubtv.example:18080\"]");
            tv.edit("oss.json", "api2.ubtv.example:18080", "api2.ubtv.example:1");
            tv.launch();
            tv.waitUntil("the error dialog", 10, () -> tv.dialog() instanceof AuthFailDialog);
            assertTrue(tv.texts().toString(), tv.texts().contains("請切換線路"));
            tv.press("OK");
            tv.waitUntil("the DNS lines", 5, () -> tv.top() instanceof DNSListActivity);
        }
    }

    @Test
    public void code10403RefreshesTheHostsFromOssAndRetries() throws Exception {
        try (Tv tv = new Tv()) {
            // With both hosts blocked the OSS list is fetched once and replaces the API hosts with
            // its single entry, and the channel list is then requested there.
            tv.edit("login.json", "\"blocked_hosts\": []", "\"blocked_hosts\": [\"api.ubtv.example:18080\", \"login.ubtv.example:18080\"]");
            tv.startMain();
            assertEquals(1, tv.backend().hits("/oss/hosts").size());
            assertEquals(Arrays.asList("http://api2.ubtv.example:18080"), AppContext.getApiUrls());
            assertEquals("api2.ubtv.example:18080", tv.backend().hits("/api/channel/list").get(0).headers.get("Host"));
        }
    }

    @Test
    public void code98AsksForAnEightCharacterUbCodeAndRetriesWithIt() throws Exception {
        try (Tv tv = new Tv()) {
            // A configured ub_code makes the login ask for it. Four digits and the confirm button
            // give a toast asking for 8 digits and keep the dialog open. UP goes back to the
            // input, four more digits and confirm log in, the code is stored under UB_CODE_KEY and
            // it goes out as the ubCode header on the last login.
            tv.edit("login.json", "\"ub_code\": \"\"", "\"ub_code\": \"24681357\"");
            tv.launch();
            tv.waitUntil("the code dialog", 10, () -> tv.dialog() instanceof AuthFailDialog);
            Dialog dialog = tv.dialog();
            assertTrue(dialog.findViewById(R.id.et_input).isShown());
            for (String digit : "2468".split("")) tv.press(digit);
            tv.press("DOWN");
            tv.press("OK");
            assertEquals("請輸入8位驗證碼", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            tv.press("UP");
            for (String digit : "1357".split("")) tv.press(digit);
            tv.press("DOWN");
            tv.press("OK");
            tv.waitUntil("the main screen", 20, () -> tv.top() instanceof MainActivity);
            assertEquals("24681357", MMKVUtil.getValue("UB_CODE_KEY", ""));
            List<Backend.Hit> logins = tv.backend().hits("/api/login/info");
            assertEquals("24681357", logins.get(logins.size() - 1).headers.get("ubCode"));
        }
    }

    @Test
    public void aPlayUrlIsFetchedAndRefreshedOnlyWhenOlderThanRestartTime() throws Throwable {
        try (Tv tv = new Tv()) {
            tv.startMain();
            int before = tv.backend().hits("/api/channel/play").size();
            ChannelItemResponse channel = new ChannelItemResponse();
            channel.id = "ch2";
            // With 0 the URL and token are fetched, and with 1 a fresh cached URL is reused
            // without a request. Moving cacheUrlTime back by 301,000 makes it older than the
            // restart time, so 1 fetches again.
            UBPlayUrlApiUtils.getUbPlayUrl(0, channel);
            assertEquals("http://cdn.ubtv.example:18080/media/live/index.m3u8?ch=2", channel.return_uri);
            assertEquals("ff-ch2", channel.return_fftoken);
            UBPlayUrlApiUtils.getUbPlayUrl(1, channel);
            assertEquals(before + 1, tv.backend().hits("/api/channel/play").size());
            channel.cacheUrlTime -= 301_000;
            UBPlayUrlApiUtils.getUbPlayUrl(1, channel);
            assertEquals(before + 2, tv.backend().hits("/api/channel/play").size());
        }
    }

    @Test
    public void aType5ChannelGetsItsUrlFromItsPage() throws Throwable {
        try (Tv tv = new Tv()) {
            tv.startMain();
            ChannelItemResponse channel = new ChannelItemResponse();
            channel.id = "ch4";
            // The play reply marks ch4 as type 5, and its URL is the one read from its page,
            // marked src=page.
            UBPlayUrlApiUtils.getUbPlayUrl(0, channel);
            assertEquals(5, channel.return_type);
            assertEquals("http://cdn.ubtv.example:18080/media/live/index.m3u8?ch=4&src=page", channel.return_uri);
        }
    }

    @Test
    public void phoneSignInShowsTheInviteCodeAndItsQrImages() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // The menu helper with 9 leads to the phone sign-in screen, which shows the invite
            // code once loaded.
            SettingsTest.menu(tv, 9);
            tv.waitUntil("the invite code", 10, () -> tv.top() instanceof PhoneSignInActivity
                    && "AB12CD34".equals(((TextView) tv.top().findViewById(R.id.tv_app_code)).getText().toString()));
            Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDailog).findFirst().get();
            // The loading dialog shown while fetching has been dismissed.
            assertFalse(loading.isShowing());
            ImageView codeQr = tv.top().findViewById(R.id.iv_app_code_qr);
            ImageView urlQr = tv.top().findViewById(R.id.iv_app_url_qr);
            tv.waitUntil("the QR images", 5, () -> codeQr.getDrawable() != null && urlQr.getDrawable() != null);
            // Both QR images are set, and the URL one holds a bitmap.
            assertNotNull(((BitmapDrawable) urlQr.getDrawable()).getBitmap());
        }
    }
}
