package com.ubdata.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start: the app on the Tv stand-in, driven like a TV remote from standard input. Each line is
 * a key (UP DOWN LEFT RIGHT OK BACK MENU VOICE 0-9, LONG for a long press on the video), "wait N"
 * seconds, "SAY words" (what the user says to the next voice search) or "PROXY host:port" (the
 * box's proxy, set in its settings); after each, what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteStart {

    @Test
    public void run() throws Exception {
        try (Tv tv = new Tv()) {
            tv.launch();
            System.out.println(tv.screen());
            tv.waitSeconds(5);
            System.out.println(tv.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                try {
                    if (line.startsWith("wait")) tv.waitSeconds(Double.parseDouble(line.substring(4).trim()));
                    else if (line.startsWith("SAY ")) tv.say(line.substring(4).trim());
                    else if (line.startsWith("PROXY ")) tv.proxy(line.substring(6).trim());
                    else {
                        tv.press(line.toUpperCase());
                        tv.waitSeconds(0.5);
                    }
                } catch (Exception e) {
                    System.out.println("? " + e.getMessage());
                }
                System.out.println("> " + line + "\n" + tv.screen());
            }
        }
    }
}
