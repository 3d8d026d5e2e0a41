package com.weltevel.baselib.api;

/**
 * A failed request. actionType tells the error dialog what to offer: 0 a DNS line switch (the
 * server could not be reached), 1 a retry.
 */
public class AppException extends Exception {

    public final int code;
    public final int actionType;

    public AppException(int code, String message) {
        this(code, 1, message);
    }

    private AppException(int code, int actionType, String message) {
        super(message);
        this.code = code;
        this.actionType = actionType;
    }

    public static AppException notConnectError(String tag) {
        return new AppException(-10001, 0, tag + ": SERVER_NOT_CONNECT");
    }

    public static AppException network(String tag, Throwable cause) {
        return new AppException(-10002, 0, tag + ": " + cause);
    }

    /**
     * The server's own return code, "98" or "-10403" for example, becomes the int code.
     */
    public static AppException serviceError(String tag, String code, String message) {
        int intCode;
        try {
            intCode = Integer.parseInt(code);
        } catch (RuntimeException e) {
            intCode = -10000;
        }
        return new AppException(intCode, 1, tag + ": " + message);
    }

    public static AppException dataEmptyError(String tag) {
        return new AppException(-10003, 1, tag + ": DATA_EMPTY");
    }

    public static AppException dataParserError(String tag) {
        return new AppException(-10004, 1, tag + ": DATA_PARSER_ERROR");
    }
}
