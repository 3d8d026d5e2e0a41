/*
 * Callbacks for a channel item: a click, and a long click that returns a boolean.
 */
package com.weltevel.tv.main.view;

import com.weltevel.tv.main.response.ChannelItemResponse;

public interface OnItemClickChanneListener {

    void OnItemClickChannel(ChannelItemResponse item);

    boolean OnItemLongClickChannel(ChannelItemResponse item);
}
