/*
 * Four media type constants, with Unknown first at ordinal zero.
 */
package com.galvilor.sdk;

public enum MimeType {
    Unknown,
    APPLICATION_M3U8,
    APPLICATION_MPD,
    APPLICATION_MP4;
}
