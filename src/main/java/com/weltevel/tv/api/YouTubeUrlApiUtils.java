package com.weltevel.tv.api;

import com.weltevel.baselib.api.Networks;
import com.weltevel.tv.main.response.ChannelItemResponse;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the HLS manifest of a live video page.
 */
public class YouTubeUrlApiUtils {

    private static final Pattern HLS_MANIFEST = Pattern.compile("\"hlsManifestUrl\"\\s*:\\s*\"([^\"]+)\"");

    /**
     * Reads the page at res and sets item.return_uri to its HLS manifest URL.
     */
    public static void getYouTubePlayUrl(String res, ChannelItemResponse item) throws IOException {
        String page = Networks.getInstance().getApi().get(res).execute().body().string();
        Matcher matcher = HLS_MANIFEST.matcher(page);
        if (!matcher.find()) {
            throw new IOException("no HLS manifest in " + res);
        }
        item.return_uri = matcher.group(1).replace("\\/", "/").replace("\\u0026", "&");
    }
}
