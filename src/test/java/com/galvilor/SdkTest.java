/*
 * Tests of the P2P SDK's geo lookup, content probing and hex/HMAC helpers against local mock
 * servers. The geo test builds its own TLS trust and points the lookup's DNS at loopback, and the
 * probe test queues replies that drive each error path in turn.
 */
package com.galvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvilor.core.download.ProxyCacheException;
import com.galvilor.core.geoip.GeoData;
import com.galvilor.core.geoip.GeoIpLookup;
import com.galvilor.core.utils.ContentInfo;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The P2P SDK's own calls on input made here (no Android needed).
 */
public class SdkTest {

    @Test
    public void geoLookupReadsTheServiceThroughTheFixedDns() throws Exception {
        // The certificate names the geo host so the mock's TLS handshake matches it. It goes into
        // a temporary PKCS12 file that the javax.net.ssl properties make the JVM's default trust
        // store.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("pro.ip-api.com").build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("geo", certificate.certificate());
        File trustFile = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The lookup resolves through this fixed address, so the real host name reaches the mock
        // on loopback, and finally clears the property for later tests.
        System.setProperty("galvilor.fixedDns", "127.0.0.1");
        try (MockWebServer geo = new MockWebServer()) {
            geo.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            geo.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
            // Two replies are queued: a success for the first lookup and a failing status for the
            // second.
            geo.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"continentCode\":\"AS\",\"countryCode\":\"TW\",\"isp\":\"Example\","
                    + "\"as\":\"AS64500 Example Net\",\"lat\":25.5,\"lon\":121.5,\"mobile\":true}"));
            geo.enqueue(new MockResponse().setBody("{\"status\":\"fail\"}"));
            // Port 443 is the HTTPS default, so a URL without a port lands on the mock.
            geo.start(InetAddress.getByName("127.0.0.1"), 443);
            GeoData data = GeoIpLookup.lookupGeoData();
            assertEquals("TW", data.countryCode);
            // The number comes from the "as" field with its prefix and name dropped: "AS64500
            // Example Net" gives "64500".
            assertEquals("64500", data.asn);
            assertEquals(25.5f, data.latitude, 0);
            assertTrue(data.mobile);
            RecordedRequest request = geo.takeRequest();
            // The Host header keeps the service name although the address came from the fixed DNS.
            assertEquals("pro.ip-api.com", request.getHeader("Host"));
            assertTrue(request.getPath().startsWith("/json?fields=2181826"));
            try {
                // The second reply's status "fail" turns into an IOException.
                GeoIpLookup.lookupGeoData();
                fail();
            } catch (IOException e) {
                assertEquals("status failed", e.getMessage());
            }
        } finally {
            System.clearProperty("galvilor.fixedDns");
        }
    }

    @Test
    public void contentInfoFollowsRedirectsAndNeedsARangeReply() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            String url = server.url("/video.mp4").toString();
            // The first reply redirects to /moved.mp4, which a budget of 1 allows, and the total
            // of 1048576 in the 206 reply's Content-Range becomes contentLength.
            server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/moved.mp4").toString()));
            server.enqueue(new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 0-0/1048576").setHeader("Content-Type", "video/mp4").setBody("x"));
            ContentInfo info = GeoIpLookup.fetchContentInfo(url, 1, 0, Collections.singletonMap("Referer", "http://tv.example/"));
            assertEquals(1048576, info.contentLength);
            assertEquals("video/mp4", info.mimeType);
            RecordedRequest first = server.takeRequest();
            // The probe asks for the first byte only and carries the caller's headers.
            assertEquals("bytes=0-0", first.getHeader("Range"));
            assertEquals("http://tv.example/", first.getHeader("Referer"));
            assertEquals("/moved.mp4", server.takeRequest().getPath());

            // A redirect back to the same URL with a budget of 0 fails and reports a count of 1.
            server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", url));
            expectProxyCacheException(url, 0, "Too many redirects: 1");
            // the probe before gave its connection back
            assertEquals(2, server.takeRequest().getSequenceNumber());
            // A 200 with the whole body means the range was ignored.
            server.enqueue(new MockResponse().setBody("whole"));
            expectProxyCacheException(url, 1, "range is not supported");
            // A "*" total gives no usable length.
            server.enqueue(new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 0-0/*").setBody("x"));
            expectProxyCacheException(url, 1, "contentLength is not valid");
            // A 206 without Content-Range fails when that header is parsed.
            server.enqueue(new MockResponse().setResponseCode(206).setBody("x"));
            expectProxyCacheException(url, 1, "Fail to fetchContentInfo: contentRange");
        }
    }

    /**
     * Probes with no extra headers and fails the test unless a ProxyCacheException with exactly
     * this message is thrown.
     */
    private static void expectProxyCacheException(String url, int redirects, String message) throws IOException {
        try {
            GeoIpLookup.fetchContentInfo(url, redirects, 1000, null);
            fail();
        } catch (ProxyCacheException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void hmacMd5HexGivesTheRfc2104Digest() {
        byte[] key = new byte[16];
        // Sixteen 0x0b bytes and "Hi There" are the key and data of the RFC's first HMAC-MD5 case,
        // whose digest is asserted.
        java.util.Arrays.fill(key, (byte) 0x0b);
        assertEquals("9294727a3638bb1c13f48ef8158bfc9d", GeoIpLookup.hmacMd5Hex("Hi There".getBytes(StandardCharsets.US_ASCII), key));
        // toHex keeps leading zeros and lowercase digits: 0, 0xa5 and 0xff give "00a5ff".
        assertEquals("00a5ff", GeoIpLookup.toHex(new byte[]{0, (byte) 0xa5, (byte) 0xff}));
    }

    @Test
    public void geoDataFillsOnlyCountryAndAsn() {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("asn", "1");
        // Values passed as null are not written, so asn stays "1" and no country key appears, and
        // the other values are not added either, which leaves one key.
        new GeoData("AS", null, "isp", null, 1, 2, false).fillJsonObject(json);
        assertNull(json.get("country"));
        assertEquals("1", json.get("asn"));
        assertEquals(1, json.size());
    }
}
