/*
 * Reads and writes values in MMKV's default instance, choosing the typed decode or encode call
 * from the runtime type of the default or the value.
 */
package com.weltevel.tv.utils;

import com.tencent.mmkv.MMKV;

/**
 * Typed access to the app's key-value store. Until MMKV is initialized every read gives the
 * default and writes are dropped.
 */
public class MMKVUtil {

    /**
     * The stored value read as the type of the default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String key, T defaultValue) {
        MMKV kv;
        try {
            kv = MMKV.defaultMMKV();
        } catch (IllegalStateException e) {
            return defaultValue;
        }
        Object value;
        // getValue("k", 0) reads with decodeInt and getValue("k", "") with decodeString, and any
        // type not listed goes through decodeString.
        if (defaultValue instanceof Integer) {
            value = kv.decodeInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = kv.decodeLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = kv.decodeBool(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = kv.decodeFloat(key, (Float) defaultValue);
        } else {
            value = kv.decodeString(key, (String) defaultValue);
        }
        // The cast gives the default's type because the decode matching that type was used.
        return (T) value;
    }

    public static void setValue(String key, Object value) {
        MMKV kv;
        try {
            kv = MMKV.defaultMMKV();
        } catch (IllegalStateException e) {
            return;
        }
        if (value instanceof Integer) {
            kv.encode(key, (Integer) value);
        } else if (value instanceof Long) {
            kv.encode(key, (Long) value);
        } else if (value instanceof Boolean) {
            kv.encode(key, (Boolean) value);
        } else if (value instanceof Float) {
            kv.encode(key, (Float) value);
        } else if (value == null) {
            kv.removeValueForKey(key);
        } else {
            // Other types are stored as toString, e.g. a Double 2.5 becomes "2.5" and has to be
            // read back with a String default.
            kv.encode(key, value.toString());
        }
    }
}
