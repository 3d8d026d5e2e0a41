package com.weltevel.baselib.com;

/**
 * EventBus message: 4097 asks for a reload or replay, 4098 reports the DNS line in use.
 */
public class MessageEvent {
    public final int eventType;
    public final Object[] values;

    public MessageEvent(int eventType, Object... values) {
        this.eventType = eventType;
        this.values = values;
    }
}
