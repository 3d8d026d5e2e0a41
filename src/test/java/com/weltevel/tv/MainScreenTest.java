/*
 * Robolectric tests of the main playback screen: channel stepping, the channel and class lists,
 * digit entry, favourites, the exit dialog, the most-played dialog and stream retries. Each test
 * opens a fresh tv in try-with-resources, so it is closed even when an assertion fails. It then
 * starts the main screen and alternates key presses with waits. Results are checked on the top
 * activity, its views, MMKV values, toasts or backend hits. The static helpers playing and
 * waitPlaying are shared with SettingsTest, which uses the same current-channel check.
 */
package com.weltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ubdata.host.Tv;
import com.weltevel.baselib.view.tvlistview.TvListView;
import com.weltevel.tv.dialog.CommChannelDialog;
import com.weltevel.tv.dialog.CommDialog;
import com.weltevel.tv.dialog.ExitDialog;
import com.weltevel.tv.main.BaseMainActivity;
import com.weltevel.tv.main.response.ChannelItemResponse;
import com.weltevel.tv.utils.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The channel is the current one and the player plays its URL. */
    static boolean playing(Tv tv, String channel) {
        // The cast assumes the top activity is a BaseMainActivity; with any other activity on top
        // it throws ClassCastException.
        ChannelItemResponse current = ((BaseMainActivity) tv.top()).getCurrChannelItemResponse();
        // A null playUrl counts as not playing rather than throwing. Both the id and the exact
        // player URL must match, so the check stays false until the player has taken the new
        // channel's URL.
        return current.id.equals(channel) && current.playUrl != null && current.playUrl.equals(tv.player().getUrl());
    }

    /**
     * Used after keys that change channel asynchronously, where an immediate playing check could
     * still see the old channel.
     */
    static void waitPlaying(Tv tv, String channel) {
        tv.waitUntil("channel " + channel, 10, () -> playing(tv, channel));
    }

    @Test
    public void theRememberedChannelPlaysOnTheNextStart() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // A first start with nothing remembered plays ch1.
            assertTrue(playing(tv, "ch1"));
            tv.press("DOWN");
            waitPlaying(tv, "ch2");
            // Finishing and stepping before the second startMain lets the first activity close.
            // The second start must then play the remembered ch2 rather than the default ch1.
            tv.top().finish();
            tv.step();
            tv.startMain();
            waitPlaying(tv, "ch2");
        }
    }

    @Test
    public void okShowsTheListsAChosenChannelPlaysAndBackHidesThem() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            View lists = tv.top().findViewById(R.id.channel_layout);
            tv.press("OK");
            // OK opens the lists with focus on the channel list.
            assertEquals(View.VISIBLE, lists.getVisibility());
            ListView channels = tv.top().findViewById(R.id.rv_channel_list);
            assertTrue(channels.hasFocus());
            // DOWN then OK picks the second row, ch2, and choosing a channel also hides the lists.
            tv.press("DOWN");
            tv.press("OK");
            waitPlaying(tv, "ch2");
            assertEquals(View.GONE, lists.getVisibility());
            // OK reopens the lists and BACK closes them without showing the exit dialog, which
            // BACK on the bare screen opens in the exit-dialog test.
            tv.press("OK");
            tv.press("BACK");
            assertEquals(View.GONE, lists.getVisibility());
            assertNull(tv.dialog());
        }
    }

    @Test
    public void upAndDownChangeChannelAndWrapAroundTheLists() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // With three channels, UP from ch1 wraps to ch3 and DOWN from ch3 wraps back to ch1.
            tv.press("UP");
            waitPlaying(tv, "ch3");
            tv.press("DOWN");
            waitPlaying(tv, "ch1");
            tv.press("OK");
            ListView channels = tv.top().findViewById(R.id.rv_channel_list);
            // Inside the opened list the selection wraps the same way: position 0, UP to 2, DOWN
            // back to 0.
            assertEquals(0, channels.getSelectedItemPosition());
            tv.press("UP");
            assertEquals(2, channels.getSelectedItemPosition());
            tv.press("DOWN");
            assertEquals(0, channels.getSelectedItemPosition());
            // LEFT moves focus to the class list, where UP is expected to select position 2.
            tv.press("LEFT");
            ListView classes = tv.top().findViewById(R.id.rv_class_list);
            assertTrue(classes.hasFocus());
            tv.press("UP");
            assertEquals(2, classes.getSelectedItemPosition());
            ((TvListView) classes).clearSelectedPosition();
            // The step lets posted work run before checking that the selection reads -1 for none.
            tv.step();
            assertEquals(-1, ((TvListView) classes).getSelectedPosition());
        }
    }

    @Test
    public void rightReturnsToThePreviousChannelAndDigitsPickAChannelNumber() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            tv.press("DOWN");
            waitPlaying(tv, "ch2");
            // RIGHT returns to the previously played channel, ch1.
            tv.press("RIGHT");
            waitPlaying(tv, "ch1");
            // Digits 0 and 3 are shown as 03. One second later ch1 is still playing, so the number
            // is not applied at once; ch3 then follows and the 03 label is removed.
            tv.press("0");
            tv.press("3");
            assertTrue(tv.texts().contains("03"));
            tv.waitSeconds(1);
            assertTrue(playing(tv, "ch1"));
            waitPlaying(tv, "ch3");
            assertFalse(tv.texts().contains("03"));
            // No channel has number 9, so only the not-found toast naming 9 is expected.
            tv.press("9");
            tv.waitUntil("the toast", 5, () -> "沒有找到頻道：9".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void aLongPressAddsTheChannelToFavouritesAndAnotherOffersToRemoveIt() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // A long press on a channel not yet in favourites stores it, so the Collect_Data JSON
            // must then contain the quoted id ch1.
            tv.press("LONG");
            tv.waitUntil("the toast", 5, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(((String) MMKVUtil.getValue("Collect_Data", "")).contains("\"ch1\""));
            tv.press("OK");
            // The opened lists show the favourite with a star before its name.
            assertTrue(tv.texts().toString(), tv.texts().contains("★ 新聞台"));
            tv.press("BACK");
            // A second long press on the favourite asks first through a CommDialog, and confirming
            // with OK removes ch1 from Collect_Data.
            tv.press("LONG");
            tv.waitUntil("the removal dialog", 5, () -> tv.dialog() instanceof CommDialog);
            tv.press("OK");
            tv.step();
            assertFalse(((String) MMKVUtil.getValue("Collect_Data", "")).contains("\"ch1\""));
        }
    }

    @Test
    public void backOpensTheExitDialogWithTheNextExitAdWhichClosesByItselfOrFinishesTheApp() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // The exit ad list must already be stored before BACK, because the dialog is expected
            // to show an ad from it.
            tv.waitUntil("the exit ad stored", 10, () -> ((String) MMKVUtil.getValue("SPLASH_EXIT_AD_DATA_LIST_KEY", "")).contains("ad_exit"));
            tv.press("BACK");
            assertTrue(tv.dialog() instanceof ExitDialog);
            ImageView ad = tv.dialog().findViewById(R.id.iv_ad_img);
            // Both the ad image and iv_image must have a drawable.
            tv.waitUntil("the exit ad", 5, () -> ad.getDrawable() != null);
            assertNotNull(((ImageView) tv.dialog().findViewById(R.id.iv_image)).getDrawable());
            // Without input the dialog closes by itself within 17. A second BACK reopens it, and
            // RIGHT then OK must finish the app, leaving no top activity.
            tv.waitUntil("closing by itself", 17, () -> tv.dialog() == null);
            tv.press("BACK");
            tv.press("RIGHT");
            tv.press("OK");
            tv.waitUntil("the app finishing", 5, () -> tv.top() == null);
        }
    }

    @Test
    public void leftOpensTheMostPlayedFedByPlaysOfAMinute() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // The most-played list fills only after about a minute of play, which is why the wait
            // is 65.
            tv.waitUntil("a minute of play", 65, () -> !CommChannelDialog.getCommChannelList().isEmpty());
            tv.press("LEFT");
            assertTrue(tv.dialog() instanceof CommChannelDialog);
            // The step lets the dialog fill its rows before the channel name is checked.
            tv.step();
            assertTrue(tv.texts().toString(), tv.texts().contains("新聞台"));
        }
    }

    @Test
    public void aFailingStreamIsReplayedAtMostTheConfiguredTimes() throws Exception {
        try (Tv tv = new Tv()) {
            // All edits happen before startMain. They point ch1 at a missing playlist, lower the
            // replay count to 2 and lower the replay delay to 1.
            tv.edit("play.json", "index.m3u8?ch=1", "missing.m3u8?ch=1");
            tv.edit("login.json", "\"return_replay_number\": 6", "\"return_replay_number\": 2");
            tv.edit("login.json", "\"return_replay_second\": 6", "\"return_replay_second\": 1");
            tv.startMain();
            BaseMainActivity main = (BaseMainActivity) tv.top();
            // With a limit of 2, repaly_number is expected to stop at 3.
            tv.waitUntil("three replays", 30, () -> main.getCurrChannelItemResponse().repaly_number == 3);
            // After 8 more seconds the request count for the missing playlist is sampled. It must
            // not grow over the next 4 seconds, and the counter must stay at 3, showing that
            // replays have stopped.
            tv.waitSeconds(8);
            int requests = tv.backend().hits("/media/live/missing.m3u8").size();
            tv.waitSeconds(4);
            assertEquals(3, main.getCurrChannelItemResponse().repaly_number);
            assertEquals(requests, tv.backend().hits("/media/live/missing.m3u8").size());
        }
    }
}
