package com.weltevel.tv.main.bean;

/**
 * One resolution of a channel.
 */
public class ChannelPlayUrlBean {
    public String resolution_title;
    public String playUrl;
    public boolean isSelect;
}
