package com.weltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.ubdata.host.Tv;
import com.weltevel.tv.utils.MMKVUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    static void say(String words) throws Exception {
        File file = File.createTempFile("words", ".txt");
        Files.write(file.toPath(), words.getBytes(StandardCharsets.UTF_8));
        System.setProperty("iflytek.words", file.getPath());
    }

    @After
    public void quiet() {
        System.clearProperty("iflytek.words");
    }

    @Test
    public void theVoiceKeyListensAndPlaysTheSpokenChannel() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            say("體育 台");
            View listening = tv.top().findViewById(R.id.ifly_re_layout);
            tv.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOICE_ASSIST));
            assertEquals(View.VISIBLE, listening.getVisibility());
            tv.step();
            assertEquals(View.GONE, listening.getVisibility());
            MainScreenTest.waitPlaying(tv, "ch2");

            say("天氣台");
            tv.press("VOICE");
            tv.waitUntil("the toast", 5, () -> "沒有找到頻道：天氣台".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(MainScreenTest.playing(tv, "ch2"));

            say("");
            tv.press("VOICE");
            assertEquals("您好像没有说话哦 (10118)", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, listening.getVisibility());
        }
    }

    @Test
    public void theVoiceKeyDoesNothingWhenTheConfigTurnsItOff() throws Exception {
        try (Tv tv = new Tv()) {
            tv.edit("login.json", "\"return_iflytek\": 1", "\"return_iflytek\": 0");
            tv.startMain();
            say("體育台");
            tv.press("VOICE");
            assertNull(shadowOf(tv.top()).getLastRequestedPermission());
            assertEquals(View.GONE, tv.top().findViewById(R.id.ifly_re_layout).getVisibility());
            assertEquals(0, (int) MMKVUtil.getValue("IFLYTEK_KEY", 1));
        }
    }

    @Test
    public void theVoiceLanguageFromTheSettingsReachesTheRecognizer() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            tv.press("VOICE");
            SettingsTest.menu(tv, 11);
            tv.press("OK");
            assertEquals(2, (int) MMKVUtil.getValue("iflyte_language", 0));
            assertEquals("zh_cn", SpeechRecognizer.getRecognizer().getParameter(SpeechConstant.LANGUAGE));
            assertEquals("cn_cantonese", SpeechRecognizer.getRecognizer().getParameter(SpeechConstant.ACCENT));
        }
    }
}
