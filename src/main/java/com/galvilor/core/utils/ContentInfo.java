package com.galvilor.core.utils;

/**
 * A resource's total length and type, as a range probe reports them.
 */
public class ContentInfo {
    public final long contentLength;
    public final String mimeType;

    public ContentInfo(long contentLength, String mimeType) {
        this.contentLength = contentLength;
        this.mimeType = mimeType;
    }
}
