/*
 * Holds the config reply as public fields, to be filled by name from the JSON. Some fields start
 * with set values: return_iflytek 1, return_replay 1, and both replay counts 6. Each of these
 * keeps that value until parsing sets another. The object and list fields start as empty instances
 * rather than null, so callers can iterate them without a null check.
 */
package com.weltevel.tv.main.bean;

import com.weltevel.tv.main.response.AdResponse;
import com.weltevel.tv.main.response.VersionResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The config the splash screen loads.
 */
public class LoginInfoBean {
    public String return_code;
    public String return_txt;
    public String return_token;
    public String return_qr;
    public String return_qr2;
    public String return_qr3;
    public String return_ip;
    public String return_ipc;
    public String return_httime;
    public int isShowDNS;
    public int return_iflytek = 1;
    /** 2 selects the system player, anything else Exo. */
    public int return_player;
    public int return_cacheChanneltime;
    public int return_replay_number = 6;
    public int return_replay_second = 6;
    public int return_replay = 1;
    public VersionResponse return_updata = new VersionResponse();
    public List<AdResponse> return_advert_list = new ArrayList<>();
    public List<AdResponse> return_advert_exit_list = new ArrayList<>();
    public List<FeedBackBean> return_feedback = new ArrayList<>();
    public List<String> return_notice = new ArrayList<>();

    /**
     * Returns the bean's own list rather than a copy, so changes made through it show in this
     * bean.
     */
    public List<String> getNoticeBeanList() {
        return return_notice;
    }
}
