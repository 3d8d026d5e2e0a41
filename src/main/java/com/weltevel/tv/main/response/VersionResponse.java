package com.weltevel.tv.main.response;

public class VersionResponse {
    public int version_code;
    public String title;
    public String text;
    public String url;
    /** 1: the update cannot be cancelled. */
    public int force;
}
