package com.weltevel.tv.main.bean;

import com.weltevel.tv.main.response.ChannelItemResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel list: one entry per class, each holding its channels.
 */
public class ChanelListBean {
    public String return_code;
    public String return_txt;
    public List<ChannelItemResponse> return_live = new ArrayList<>();
}
