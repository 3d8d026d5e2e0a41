package com.weltevel.baselib.api;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.weltevel.baselib.json.JSON;

/**
 * The backend's envelope: {"sign": Base64(AES/CBC/PKCS5Padding(UTF-8 JSON)), "iv": Base64(16-byte IV)}.
 */
public class UBEDCryUtils {

    private static final byte[] KEY = "UbLiveTvKey2020!".getBytes(StandardCharsets.UTF_8);

    /**
     * The JSON text inside an envelope, or "" when it cannot be decrypted.
     */
    public static String aesDecrypt(String sign, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(Base64.getDecoder().decode(iv)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(sign)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The envelope, as JSON, of the given JSON text under a fresh IV.
     */
    public static String aesEncrypt(String json) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        Map<String, String> bean = new LinkedHashMap<>();
        bean.put("sign", Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))));
        bean.put("iv", Base64.getEncoder().encodeToString(iv));
        return JSON.toJSONString(bean);
    }
}
