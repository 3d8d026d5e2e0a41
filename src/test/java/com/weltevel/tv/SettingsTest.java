/*
 * Robolectric tests of the settings menu and of what each entry changes: about, feedback, P2P,
 * resolution, private channels, class sorting, the UB code, DNS lines, language, voice language
 * and the pinned class. menu presses MENU, moves DOWN entry times and presses OK, so the indexes
 * used here and in PlayerTest follow the menu order the config produces. popup reads the text of
 * the latest popup window, which shows the value of the highlighted entry. Results are checked
 * through the dialog on top, MMKV keys, toasts, the player URL and backend hits.
 */
package com.weltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ubdata.backend.Backend;
import com.ubdata.host.Tv;
import com.weltevel.tv.api.ChannelDataListApiUtils;
import com.weltevel.tv.dialog.AboutMeDialog;
import com.weltevel.tv.dialog.ChanelResolutionUrlDialog;
import com.weltevel.tv.dialog.ChannelPrivateDialog;
import com.weltevel.tv.dialog.ClassSortDialog;
import com.weltevel.tv.dialog.FeedBackDialog;
import com.weltevel.tv.dialog.SetDialog;
import com.weltevel.tv.dialog.SetUBCodeDialog;
import com.weltevel.tv.dialog.SwitchP2PDialog;
import com.weltevel.tv.dns.DNSListActivity;
import com.weltevel.tv.dns.DNSVpnService;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.utils.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the menu and the entry at that place. */
    static void menu(Tv tv, int entry) {
        tv.press("MENU");
        // Indexes count from 0, so menu(tv, 8) sends eight DOWNs. Config can hide entries, as the
        // leave-out test shows, and that would shift every later index.
        for (int i = 0; i < entry; i++) tv.press("DOWN");
        tv.press("OK");
    }

    static String popup() {
        // Assumes the popup content is a TextView; it fails if no popup has been shown yet.
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText().toString();
    }

    @Test
    public void menuOpensAndClosesAndAboutShowsTheVersionCountryAndIp() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            tv.press("MENU");
            assertTrue(tv.dialog() instanceof SetDialog);
            // With the menu just opened, the first entry's popup shows the version. Two DOWNs
            // later it shows the P2P state.
            assertEquals("3.2.8", popup());
            tv.press("DOWN");
            tv.press("DOWN");
            assertEquals("P2P 開啟", popup());
            // MENU again closes the menu without opening any entry.
            tv.press("MENU");
            assertNull(tv.dialog());
            menu(tv, 0);
            assertTrue(tv.dialog() instanceof AboutMeDialog);
            assertTrue(tv.texts().toString(), tv.texts().contains("關於我們(v3.2.8)"));
            assertTrue(tv.texts().contains("TW (127.0.0.1)"));
        }
    }

    @Test
    public void feedbackSendsTheChosenReasonForTheCurrentChannel() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            menu(tv, 1);
            assertTrue(tv.dialog() instanceof FeedBackDialog);
            // The reason list must appear before any key is sent.
            tv.waitUntil("the reasons", 5, () -> tv.texts().contains("無法播放"));
            // RIGHT, OK picks a reason and LEFT, DOWN, OK sends it. The single request must name
            // the current channel as cid=ch1 and the chosen reason as fid=2.
            tv.press("RIGHT");
            tv.press("OK");
            tv.press("LEFT");
            tv.press("DOWN");
            tv.press("OK");
            tv.waitUntil("the feedback", 5, () -> !tv.backend().hits("/api/feedback").isEmpty());
            assertEquals("/api/feedback?cid=ch1&fid=2", tv.backend().hits("/api/feedback").get(0).path);
        }
    }

    @Test
    public void theP2pSwitchStoresTheChoiceAndReplays() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            menu(tv, 2);
            assertTrue(tv.dialog() instanceof SwitchP2PDialog);
            tv.press("DOWN");
            tv.press("OK");
            // Choosing off stores false under APP_P2P_ON_OFF, whose default when unset is true.
            // The replay then plays the plain CDN URL.
            assertEquals(false, MMKVUtil.getValue("APP_P2P_ON_OFF", true));
            tv.waitUntil("the plain URL", 10, () -> tv.player().getUrl().startsWith("http://cdn.ubtv.example"));
        }
    }

    @Test
    public void theResolutionDialogPlaysTheChosenUrl() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            menu(tv, 4);
            assertTrue(tv.dialog() instanceof ChanelResolutionUrlDialog);
            // The second row is the SD URL, and the player must have it at once, with no wait.
            assertTrue(tv.texts().contains("標清"));
            tv.press("DOWN");
            tv.press("OK");
            assertEquals("http://cdn.ubtv.example:18080/media/live/index.m3u8?ch=1&q=sd", tv.player().getUrl());
        }
    }

    @Test
    public void thePrivateSwitchHidesAndShowsPrivateChannels() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            menu(tv, 5);
            assertTrue(tv.dialog() instanceof ChannelPrivateDialog);
            // The first DOWN, OK pair stores Channel_Private_Sate 1, which hides channel 5, so
            // typing 5 gives the not-found toast. Reopening the entry and choosing again lets 5
            // play ch5.
            tv.press("DOWN");
            tv.press("OK");
            tv.press("DOWN");
            tv.press("OK");
            assertEquals(1, (int) MMKVUtil.getValue("Channel_Private_Sate", 0));
            tv.press("5");
            tv.waitUntil("not found", 5, () -> "沒有找到頻道：5".equals(ShadowToast.getTextOfLatestToast()));
            menu(tv, 5);
            tv.press("OK");
            tv.press("DOWN");
            tv.press("DOWN");
            tv.press("OK");
            tv.press("5");
            tv.waitUntil("channel 5", 10, () -> MainScreenTest.playing(tv, "ch5"));
        }
    }

    @Test
    public void theClassSortDialogReordersItsRowsByDragging() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            menu(tv, 6);
            assertTrue(tv.dialog() instanceof ClassSortDialog);
            // Rows read Item===N, with Item===0 first before the drag.
            assertEquals("Item===0", tv.texts().get(0));
            RecyclerView rows = tv.dialog().findViewById(R.id.ry_list);
            View first = rows.getChildAt(0);
            float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
            long time = SystemClock.uptimeMillis();
            // The drag is a down event and a long click to start dragging, then ten moves each a
            // quarter row lower with a step after each. An up event 2.5 rows below the start ends
            // it, leaving Item===1 first.
            rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            first.performLongClick();
            for (int step = 1; step <= 10; step++) {
                rows.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() / 4f, 0));
                tv.step();
            }
            rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y + 2.5f * first.getHeight(), 0));
            tv.step();
            assertEquals("Item===1", tv.texts().get(0));
            // the rows are refreshed once, when the list first comes to rest after the drop
            int[] refreshes = {0};
            // The observer is added only after the drop, so refreshes during the drag are not
            // counted.
            rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    refreshes[0]++;
                }
            });
            // Two one-row scrolls each come to rest, yet exactly one refresh is expected.
            for (int scroll = 0; scroll < 2; scroll++) {
                rows.smoothScrollBy(0, first.getHeight());
                tv.waitUntil("the list at rest", 5, () -> rows.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
            }
            assertEquals(1, refreshes[0]);
            // DOWN, OK closes the dialog.
            tv.press("DOWN");
            tv.press("OK");
            assertNull(tv.dialog());
        }
    }

    @Test
    public void theUbCodeDialogTakesOnlyEightCharactersAndReplaysWithThem() throws Throwable {
        try (Tv tv = new Tv()) {
            tv.startMain();
            menu(tv, 7);
            assertTrue(tv.dialog() instanceof SetUBCodeDialog);
            // Seven digits and a confirm give the toast asking for 8 characters.
            for (String digit : "1234567".split("")) tv.press(digit);
            tv.press("DOWN");
            tv.press("OK");
            assertEquals("請輸入8位驗證碼", ShadowToast.getTextOfLatestToast());
            // UP returns to the input for the eighth digit. The playlist count is sampled before
            // confirming, so the wait sees only the replay it causes.
            tv.press("UP");
            tv.press("8");
            int plays = tv.backend().hits("/media/live/index.m3u8?ch=1").size();
            tv.press("DOWN");
            tv.press("OK");
            assertEquals("12345678", MMKVUtil.getValue("UB_CODE_KEY", ""));
            tv.waitUntil("the replay", 10, () -> tv.backend().hits("/media/live/index.m3u8?ch=1").size() > plays);
            // A direct channel-list request must carry the stored code in its ubCode header.
            ChannelDataListApiUtils.requstChanelListData(-1);
            List<Backend.Hit> lists = tv.backend().hits("/api/channel/list");
            assertEquals("12345678", lists.get(lists.size() - 1).headers.get("ubCode"));
        }
    }

    @Test
    public void aDnsLineStartsTheVpnIsRememberedAndCanBeClosed() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // The VPN service is already running from start, before any line is chosen.
            assertTrue(tv.service(DNSVpnService.class) != null);
            menu(tv, 8);
            assertTrue(tv.top() instanceof DNSListActivity);
            tv.press("RIGHT");
            tv.press("OK");
            tv.waitUntil("the main screen", 5, () -> tv.top() instanceof MainActivity);
            assertTrue(((String) MMKVUtil.getValue("V2_DNS_INFO_KEY", "")).contains("GoogleDns"));
            assertTrue(tv.service(DNSVpnService.class) != null);
            menu(tv, 8);
            assertTrue(tv.texts().toString(), tv.texts().contains("已啟動  線路2"));
            // Four DOWNs reach the close entry. Closing stops the service and stores uid 0.
            for (int i = 0; i < 4; i++) tv.press("DOWN");
            tv.press("OK");
            tv.waitUntil("the VPN closing", 5, () -> tv.service(DNSVpnService.class) == null);
            assertTrue(((String) MMKVUtil.getValue("V2_DNS_INFO_KEY", "")).contains("\"uid\":0"));
        }
    }

    @Test
    public void theMenuLeavesOutLineSwitchingAndTheVoiceLanguageWhenTheConfigTurnsThemOff() throws Exception {
        try (Tv tv = new Tv()) {
            // With isShowDNS and return_iflytek set to 0, the line-switch and voice-language
            // entries are absent, which shifts the later menu indexes.
            tv.edit("login.json", "\"isShowDNS\": 1", "\"isShowDNS\": 0");
            tv.edit("login.json", "\"return_iflytek\": 1", "\"return_iflytek\": 0");
            tv.startMain();
            tv.press("MENU");
            assertTrue(tv.texts().toString(), tv.texts().contains("手機登錄"));
            assertFalse(tv.texts().contains("線路切換"));
            assertFalse(tv.texts().contains("語音語言"));
        }
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void onATraditionalChineseBoxTheLanguageIsTraditionalChineseUntilChosen() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            tv.press("MENU");
            for (int i = 0; i < 10; i++) tv.press("DOWN");
            assertEquals("繁體中文", popup());
        }
    }

    @Test
    public void theLanguageVoiceLanguageAndPinEntriesApply() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // On the default locale, opening the language entry stores save_language 2 and shows
            // 简体中文.
            menu(tv, 10);
            assertEquals(2, (int) MMKVUtil.getValue("save_language", 0));
            assertEquals("简体中文", popup());
            // DOWN, OK then stores iflyte_language 1, and the popup shows 閩南語.
            tv.press("DOWN");
            tv.press("OK");
            assertEquals(1, (int) MMKVUtil.getValue("iflyte_language", 0));
            assertEquals("閩南語", popup());
            tv.press("MENU");
            // After the menu closes, 4 plays ch4. Entry 12 then pins its class, stored as variety
            // in SET_CLASS_TOP_KEY.
            tv.press("4");
            tv.waitUntil("channel 4", 10, () -> MainScreenTest.playing(tv, "ch4"));
            menu(tv, 12);
            assertEquals("variety", MMKVUtil.getValue("SET_CLASS_TOP_KEY", ""));
            tv.press("OK");
            tv.press("LEFT");
            tv.step();
            // In the texts, the pinned class name 綜藝 sits three places before the channel number
            // 4.
            assertEquals("綜藝", tv.texts().get(tv.texts().indexOf("4") - 3));
        }
    }
}
