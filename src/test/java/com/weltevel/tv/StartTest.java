package com.weltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ubdata.host.Tv;
import com.weltevel.tv.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsTheConfigAndTheMainScreenPlaysTheFirstChannel() throws Exception {
        try (Tv tv = new Tv()) {
            tv.launch();
            assertTrue(tv.texts().toString(), tv.texts().contains("UB Live(V3.2.8)"));
            tv.waitUntil("main screen", 20, () -> tv.top() instanceof MainActivity);
            tv.waitUntil("playback", 20, () -> tv.player().getUrl() != null);
            System.out.println(tv.screen());
            assertEquals("ff-ch1", tv.player().getMapHeadData().get("fftoken"));
        }
    }
}
