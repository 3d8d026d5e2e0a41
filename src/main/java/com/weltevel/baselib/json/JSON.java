/*
 * Thin wrapper over one shared Gson instance, which is thread-safe and so can serve every call.
 */
package com.weltevel.baselib.json;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON through Gson, with the calls the app makes.
 */
public class JSON {

    private static final Gson gson = new Gson();

    /**
     * Null for empty text.
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        // Gson throws JsonSyntaxException for malformed text.
        return gson.fromJson(text, clazz);
    }

    /**
     * A mutable list; empty for empty text.
     */
    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        // The parameterized List type tells Gson the element class, and the result is copied so
        // callers may change it.
        List<T> list = gson.fromJson(text, TypeToken.getParameterized(List.class, clazz).getType());
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static String toJSONString(Object object) {
        return gson.toJson(object);
    }

    /**
     * Any parse failure, malformed text included, counts as not an array.
     */
    public static boolean isValidArray(String text) {
        try {
            return JsonParser.parseString(text).isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
