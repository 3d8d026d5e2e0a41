/*
 * Robolectric tests of playback: which GSY player manager the config selects and stores under
 * PlayerType, the headers each channel type sends, switching players from the settings menu, and
 * the stall guardian. The guardian replays a stream only while the main screen is on top. The
 * tests reach menu entries by position through SettingsTest.menu, so they depend on the menu's
 * order: entry 3 opens the player switch and entry 8 the DNS line list.
 */
package com.weltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.ubdata.backend.Backend;
import com.ubdata.host.Tv;
import com.weltevel.tv.dialog.SwitchVideoPlayerDialog;
import com.weltevel.tv.dns.DNSListActivity;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.utils.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void aChannelPlaysWithTheHeadersOfItsTypeAndShowsItsNameAndSpeed() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // The default config picks Exo2, stored as PlayerType 1. ch1 plays with its playtoken
            // header and a User-Agent starting with the app version.
            assertTrue(GSYVideoManager.instance().getCurPlayerManager() instanceof Exo2PlayerManager);
            assertEquals(1, (int) MMKVUtil.getValue("PlayerType", -1));
            Map<String, String> headers = tv.player().getMapHeadData();
            assertEquals("pt-ch1", headers.get("playtoken"));
            assertTrue(headers.get("User-Agent").startsWith("UBLive/3.2.8"));
            assertTrue(tv.texts().contains("新聞台"));
            TextView speed = tv.top().findViewById(R.id.tv_net_speed);
            // Once loading reports progress, the speed label must end in KB/s.
            tv.waitUntil("the loading speed", 10, () -> speed.getText().toString().endsWith("KB/s"));

            tv.press("3");
            tv.waitUntil("channel 3", 10, () -> tv.backend().hits("/media/live/seg0.ts").size() > 1);
            headers = tv.player().getMapHeadData();
            assertEquals("*/*", headers.get("Accept"));
            assertFalse(headers.containsKey("fftoken"));
            List<Backend.Hit> segments = tv.backend().hits("/media/live/seg0.ts");
            assertEquals(headers.get("User-Agent"), segments.get(segments.size() - 1).headers.get("User-Agent"));
        }
    }

    @Test
    public void theConfigPicksTheSystemPlayerAndTheSwitchChangesItAndReplays() throws Exception {
        try (Tv tv = new Tv()) {
            // Config value 2 selects the system player, which is stored as PlayerType 0, so the
            // config and the stored value use different numbers for the same player.
            tv.edit("login.json", "\"return_player\": 1", "\"return_player\": 2");
            tv.startMain();
            assertTrue(GSYVideoManager.instance().getCurPlayerManager() instanceof SystemPlayerManager);
            assertEquals(0, (int) MMKVUtil.getValue("PlayerType", -1));
            tv.waitUntil("playing", 5, () -> GSYVideoManager.instance().getCurPlayerManager().getMediaPlayer().isPlaying());

            SettingsTest.menu(tv, 3);
            assertTrue(tv.dialog() instanceof SwitchVideoPlayerDialog);
            // DOWN, OK twice in the switch dialog ends on Exo2, stored as 1, and the player must
            // be playing again.
            tv.press("DOWN");
            tv.press("OK");
            tv.press("DOWN");
            tv.press("OK");
            tv.step();
            assertTrue(GSYVideoManager.instance().getCurPlayerManager() instanceof Exo2PlayerManager);
            assertEquals(1, (int) MMKVUtil.getValue("PlayerType", -1));
            assertTrue(tv.player().isInPlayingState());
        }
    }

    @Test
    public void theGuardianReplaysAStalledStreamButNotOneAnotherScreenCovers() throws Exception {
        try (Tv tv = new Tv()) {
            // Both guardian settings are edited before startMain; the replay delay drops to 1.
            tv.edit("login.json", "\"return_replay\": 1", "\"return_replay\": 0");
            tv.edit("login.json", "\"return_replay_second\": 6", "\"return_replay_second\": 1");
            tv.startMain();
            SettingsTest.menu(tv, 8);
            assertTrue(tv.top() instanceof DNSListActivity);
            // While the DNS list covers the main screen, 30 idle seconds of the main looper plus
            // 10 more must add no ch1 playlist request.
            int covered = tv.backend().hits("/media/live/index.m3u8?ch=1").size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            tv.waitSeconds(10);
            assertEquals(covered, tv.backend().hits("/media/live/index.m3u8?ch=1").size());

            // Back on the main screen, the same idle time must now cause a replay, seen as a new
            // playlist request.
            tv.press("BACK");
            tv.waitUntil("the main screen", 5, () -> tv.top() instanceof BaseMainActivity);
            int plays = tv.backend().hits("/media/live/index.m3u8?ch=1").size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            tv.waitUntil("the replay", 10, () -> tv.backend().hits("/media/live/index.m3u8?ch=1").size() > plays);
        }
    }
}
