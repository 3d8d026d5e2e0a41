package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iflytek speech SDK's recognizer. There is no microphone or speech cloud here:
 * a session takes the words from a text file (the system property iflytek.words, else the
 * ASR_AUDIO_PATH parameter with ".txt" added) and answers as the SDK does, with the words as
 * dictation JSON, or with an error when there are none.
 */
public class SpeechRecognizer {

    private static SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(ErrorCode.SUCCESS);
        }
        return recognizer;
    }

    /** The recognizer created last. */
    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /** A destroyed recognizer no longer listens. */
    public int startListening(RecognizerListener listener) {
        if (destroyed) {
            return -1;
        }
        String words = readWords();
        handler.post(() -> {
            listener.onBeginOfSpeech();
            for (int i = 0; i < words.length(); i++) {
                listener.onVolumeChanged(10 + i % 20, new byte[0]);
            }
            listener.onEndOfSpeech();
            if (words.isEmpty()) {
                listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
                return;
            }
            StringBuilder ws = new StringBuilder();
            for (String word : words.split("\\s+")) {
                ws.append(ws.length() > 0 ? "," : "").append("{\"cw\":[{\"w\":\"")
                        .append(word.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}]}");
            }
            listener.onResult(new RecognizerResult("{\"ws\":[" + ws + "]}"), true);
        });
        return ErrorCode.SUCCESS;
    }

    private String readWords() {
        String path = System.getProperty("iflytek.words", params.get(SpeechConstant.ASR_AUDIO_PATH) + ".txt");
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        cancel();
        destroyed = true;
    }
}
