/*
 * Robolectric tests of P2P playback on an emulated box. They check that a channel's stream goes
 * through a loopback proxy that forwards the channel's tokens, that a type-5 channel keeps its
 * plain URL, and how the DASH buffer estimator queries the player.
 */
package com.galvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galvilor.core.dash.DashBufferEstimator;
import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.PlayerInteractor;
import com.galvilor.sdk.P2pEngine;
import com.ubdata.backend.Backend;
import com.ubdata.host.Tv;
import com.weltevel.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class P2pTest {

    @Test
    public void withP2pOnAChannelPlaysThroughTheLoopbackProxyWithItsHeaders() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            // With P2P on, the URL given to the player is a local proxy's playlist, and the
            // assertion message shows that URL.
            assertTrue(tv.player().getUrl(), tv.player().getUrl().startsWith("http://127.0.0.1:"));
            assertTrue(tv.player().getUrl().endsWith("/index.m3u8"));
            tv.waitUntil("a segment", 10, () -> !tv.backend().hits("/media/live/seg0.ts").isEmpty());
            Backend.Hit segment = tv.backend().hits("/media/live/seg0.ts").get(0);
            // The proxy forwards the per-channel tokens as headers on the segment request it sends
            // to the backend.
            assertEquals("ff-ch1", segment.headers.get("fftoken"));
            assertEquals("pt-ch1", segment.headers.get("playtoken"));
            TextView line = tv.top().findViewById(R.id.tv_p2p_info);
            // Matches the line OnP2pStatisticsListener writes: a nonzero byte count with its unit,
            // two spaces, then zero peers.
            tv.waitUntil("the P2P line", 5, () -> line.getText().toString().matches("HTTP [1-9][0-9.]* \\S+  Peers 0"));
            String mp4 = "http://cdn.ubtv.example:18080/media/movie.mp4";
            // A URL that is not a playlist comes back unchanged from parseStreamUrl.
            assertEquals(mp4, P2pEngine.getInstance().parseStreamUrl(mp4));
        }
    }

    @Test
    public void aType5ChannelPlaysItsPlainUrl() throws Exception {
        try (Tv tv = new Tv()) {
            tv.startMain();
            tv.press("4");
            tv.waitUntil("channel 4", 10, () -> tv.player().getUrl().contains("ch=4"));
            assertEquals("http://cdn.ubtv.example:18080/media/live/index.m3u8?ch=4&src=page", tv.player().getUrl());
        }
    }

    @Test
    public void theDashEstimatorAsksThePlayerOnTheP2pThread() {
        // A one-element array lets the anonymous class hand the thread name back.
        String[] thread = new String[1];
        P2pConfig config = new P2pConfig.Builder().build();
        config.setPlayerInteractor(new PlayerInteractor() {
            @Override
            public long onBufferedDuration() {
                thread[0] = Thread.currentThread().getName();
                return 1234;
            }
        });
        DashBufferEstimator estimator = new DashBufferEstimator(config, null, true);
        assertEquals(1234, estimator.estimateBufferedDuration());
        assertEquals("p2p", thread[0]);

        // With no methods overridden the estimate is 10000, and clearInitialDelay makes only the
        // next call return 0.
        config.setPlayerInteractor(new PlayerInteractor() {
        });
        assertEquals(10000, estimator.estimateBufferedDuration());
        estimator.clearInitialDelay();
        assertEquals(0, estimator.estimateBufferedDuration());
        assertEquals(10000, estimator.estimateBufferedDuration());
    }
}
