package com.weltevel.tv.main.action;

/**
 * The play-URL request body, encrypted before it is sent.
 */
public class ChannelPlayUrlAction {
    public String id;
    public int playType;

    public ChannelPlayUrlAction(String id, int playType) {
        this.id = id;
        this.playType = playType;
    }
}
