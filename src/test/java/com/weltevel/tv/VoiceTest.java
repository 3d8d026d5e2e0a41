/*
 * Drives the main screen with the remote's voice key through the Tv host. The listening panel
 * shows on the key and hides after one step, and a spoken channel name switches to that channel.
 * An unknown name or silence only brings a toast, and a login.json with return_iflytek at 0 leaves
 * the key without effect.
 */
package com.weltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.ubdata.host.Tv;
import com.weltevel.tv.utils.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Test
    public void theVoiceKeyListensAndPlaysTheSpokenChannel() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            tv.say("體育 台");
            View listening = tv.top().findViewById(R.id.ifly_re_layout);
            // Sent straight to the activity as a lone ACTION_DOWN, without press's step, so the
            // panel can be seen visible before the main looper runs; the step after it hides the
            // panel again.
            tv.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOICE_ASSIST));
            assertEquals(View.VISIBLE, listening.getVisibility());
            tv.step();
            assertEquals(View.GONE, listening.getVisibility());
            // The words carry a space, yet the test expects ch2 to play.
            MainScreenTest.waitPlaying(tv, "ch2");

            tv.say("天氣台");
            tv.press("VOICE");
            // The toast comes only after some steps, so this waits up to 5 seconds; ch2 must still
            // be playing afterwards.
            tv.waitUntil("the toast", 5, () -> "沒有找到頻道：天氣台".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(MainScreenTest.playing(tv, "ch2"));

            tv.say("");
            tv.press("VOICE");
            assertEquals("您好像没有说话哦 (10118)", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, listening.getVisibility());

            // a new main screen listens again
            tv.top().finish();
            tv.step();
            tv.startMain();
            tv.say("新聞台");
            tv.press("VOICE");
            MainScreenTest.waitPlaying(tv, "ch1");
        }
    }

    @Test
    public void theVoiceKeyDoesNothingWhenTheConfigTurnsItOff() throws Exception {
        try (Tv tv = new Tv()) {
            // edit throws unless this exact text is in the copied login.json. The backend rereads
            // that file on every request, so the change holds from the first login.
            tv.edit("login.json", "\"return_iflytek\": 1", "\"return_iflytek\": 0");
            tv.startMain();
            tv.say("體育台");
            tv.press("VOICE");
            assertNull(shadowOf(tv.top()).getLastRequestedPermission());
            assertEquals(View.GONE, tv.top().findViewById(R.id.ifly_re_layout).getVisibility());
            // The default of 1 makes a missing key fail here, so the stored value must really be
            // 0.
            assertEquals(0, (int) MMKVUtil.getValue("IFLYTEK_KEY", 1));
        }
    }
}
