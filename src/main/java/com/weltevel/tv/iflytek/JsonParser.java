package com.weltevel.tv.iflytek;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads the recognizer's dictation JSON.
 */
public class JsonParser {

    /**
     * The words of {"ws":[{"cw":[{"w":"..."}]}]} joined, the first candidate of each.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        JsonObject result = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        for (JsonElement ws : result.getAsJsonArray("ws")) {
            text.append(ws.getAsJsonObject().getAsJsonArray("cw").get(0).getAsJsonObject().get("w").getAsString());
        }
        return text.toString();
    }
}
