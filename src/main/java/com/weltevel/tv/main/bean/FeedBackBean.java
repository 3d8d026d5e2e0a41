package com.weltevel.tv.main.bean;

/**
 * A feedback reason, also used for two-way choices.
 */
public class FeedBackBean {
    public String fid;
    public String title;
    public boolean isSelect;
}
