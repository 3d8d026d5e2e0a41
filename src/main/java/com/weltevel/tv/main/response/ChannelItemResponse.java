/*
 * Serves both a class, whose channel list holds its channels, and a single channel with its
 * resolutions. It also carries the fields of a play-URL reply. The two lists start empty. clone
 * gives a field-by-field copy, for callers that need a separate entry to change.
 */
package com.weltevel.tv.main.response;

import com.weltevel.tv.main.bean.ChannelPlayUrlBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A class (with its channels) or a channel, and the play-URL reply for a channel.
 */
public class ChannelItemResponse implements Cloneable {
    public String id;
    public String cid;
    public String title;
    public String name;
    public String name_en;
    public String logo;
    /** 1: a private channel. */
    public int dataType;
    public int isCollect;
    public int play_count;
    public int repaly_number;
    public List<ChannelItemResponse> channel = new ArrayList<>();
    public List<ChannelPlayUrlBean> play_urls = new ArrayList<>();

    public String playUrl;
    public long cacheUrlTime;
    public String return_code;
    public String return_txt;
    public String return_uri;
    public String return_res;
    public String return_fftoken = "";
    public String return_playtoken = "";
    public int return_type;
    public int return_restartplay;
    public int return_restarttime;

    /**
     * Never returns null. When play_urls is null the empty list returned is fresh, so anything
     * added to it is not kept in the entry.
     */
    public List<ChannelPlayUrlBean> getPlayUrlList() {
        return play_urls == null ? new ArrayList<>() : play_urls;
    }

    @Override
    public ChannelItemResponse clone() {
        try {
            // Object.clone copies fields only, so the clone shares the channel and play_urls lists
            // with the original. AssertionError cannot arise, because this class implements
            // Cloneable.
            return (ChannelItemResponse) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
