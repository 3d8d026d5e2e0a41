/*
 * Blocking network helpers plus hashing. One call queries an IP geolocation service and turns its
 * JSON into GeoData. Another probes a URL with a one-byte range request to learn the full length
 * and content type, following redirects up to a limit. The last two produce a lowercase hex
 * HMAC-MD5.
 */
package com.galvilor.core.geoip;

import com.alibaba.fastjson.JSONObject;
import com.galvilor.core.download.ProxyCacheException;
import com.galvilor.core.utils.ContentInfo;
import com.galvilor.core.utils.FixedDns;
import com.galvilor.core.utils.HttpClientHolder;
import com.galvilor.core.utils.ProxyHttpHelper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GeoIpLookup {

    /**
     * Derives a client from the shared one that keeps its pool and settings. It reads for at most
     * 800 ms, does not retry after a connection failure, and resolves names through a FixedDns
     * built from a fixed address.
     */
    public static GeoData lookupGeoData() throws IOException {
        OkHttpClient oldClient = HttpClientHolder.getClient();
        OkHttpClient.Builder newBuilder = oldClient.newBuilder();
        newBuilder.readTimeout(800, TimeUnit.MILLISECONDS);
        newBuilder.retryOnConnectionFailure(false);
        newBuilder.dns(new FixedDns("203.0.113.10"));
        OkHttpClient client = newBuilder.build();
        Request request = new Request.Builder().url("https://pro.ip-api.com/json?fields=2181826&key=YOUR_IP_API_KEY").build();
        Response response = client.newCall(request).execute();
        String responseStr = response.body().string();

        JSONObject jsonObject = JSONObject.parseObject(responseStr);
        if (jsonObject == null) {
            throw new IOException("no response");
        }
        if (!jsonObject.getString("status").equalsIgnoreCase("success")) {
            throw new IOException("status failed");
        }

        String continentCode = jsonObject.getString("continentCode");
        String countryCode = jsonObject.getString("countryCode");
        String isp = jsonObject.getString("isp");
        String as = jsonObject.getString("as");
        // getFloatValue and getBooleanValue give 0 and false for absent fields, so a missing
        // location reads as 0,0 rather than as an error.
        float lat = jsonObject.getFloatValue("lat");
        float lon = jsonObject.getFloatValue("lon");
        boolean mobile = jsonObject.getBooleanValue("mobile");

        // keep only the number of the first word, dropping its two-letter prefix
        String asStr = null;
        // For an as value of AS64500 Net, the first word is AS64500 and asn becomes 64500. A null
        // value, or a first word under three characters, leaves asn null.
        if (as != null) {
            String as1 = as.split(" ")[0];
            if (as1.length() >= 3) {
                asStr = as1.substring(2);
            }
        }

        return new GeoData(continentCode, countryCode, isp, asStr, lat, lon, mobile);
    }

    /**
     * Learns the resource's total length and type without downloading it. A positive timeout
     * replaces the connect, read and write timeouts on a derived client; zero or less keeps the
     * shared client unchanged.
     */
    public static ContentInfo fetchContentInfo(String url, int redirectLimit, int timeout, Map<String, String> headers) throws IOException, ProxyCacheException {
        OkHttpClient client = ProxyHttpHelper.getInstance().getOkHttpClient();

        if (timeout > 0) {
            OkHttpClient.Builder newBuilder = client.newBuilder();
            newBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            newBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS);
            newBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
            client = newBuilder.build();
        }

        long contentLength;

        int redirectCount = 0;
        Response response;
        // Each pass rebuilds the request for the current url, so after a redirect it targets the
        // Location value. The count is checked after incrementing, so a limit of 2 allows two
        // redirects and throws on the third, and a limit of 0 throws on the first.
        do {
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .method("GET", null)
                    .header("RANGE", "bytes=0-0");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder = builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            response = client.newCall(builder.build()).execute();
            // Only the status and headers are read, so the body is closed at once and its
            // connection goes back to the pool.
            response.close();
            if (response.isRedirect()) {
                url = response.header("Location");
                redirectCount++;
            }
            if (redirectCount > redirectLimit) {
                throw new ProxyCacheException("Too many redirects: " + redirectCount);
            }
        } while (response.isRedirect());

        // Only a partial-content reply shows range support; a plain 200 means the server ignored
        // the range.
        if (response.code() != 206) {
            throw new ProxyCacheException("range is not supported");
        }

        String contentRange = response.header("Content-Range");
        if (contentRange == null) {
            throw new ProxyCacheException("Fail to fetchContentInfo: " + "contentRange");
        } else {
            // For Content-Range bytes 0-0/1048576 the split gives two parts and a length of
            // 1048576. An unknown total such as * fails parseLong and becomes a
            // ProxyCacheException.
            String[] words = contentRange.split("/");
            if (words.length != 2) {
                throw new ProxyCacheException("contentRange is not valid");
            }
            String contentLengthStr = words[1];
            try {
                contentLength = Long.parseLong(contentLengthStr);
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw new ProxyCacheException("contentLength is not valid");
            }
        }

        String mimeType = response.header("Content-Type");
        return new ContentInfo(contentLength, mimeType);
    }

    /**
     * Any failure, such as an empty key rejected by SecretKeySpec, is rethrown unchecked. A result
     * is always 32 hex characters, since an MD5 MAC is 16 bytes.
     */
    public static String hmacMd5Hex(byte[] data, byte[] key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(keySpec);
            byte[] result = mac.doFinal(data);
            return toHex(result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each byte becomes two lowercase digits, high half first. Masking before the shift keeps the
     * sign of a negative byte out, so 0xAF (-81) gives a then f.
     */
    public static String toHex(byte[] array) {
        final char[] hexDigits = "0123456789abcdef".toCharArray();
        final char[] result = new char[array.length * 2];
        int i = 0;
        for (byte b : array) {
            result[i++] = hexDigits[(b & 0xf0) >>> 4];
            result[i++] = hexDigits[b & 0x0f];
        }
        return new String(result);
    }
}
