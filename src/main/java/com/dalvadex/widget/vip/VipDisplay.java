/*
 * Holds the VIP widget's shared static state: a MARK flag and a concurrent map of unread gift
 * texts by id, which set() fills or empties.
 */
package com.dalvadex.widget.vip;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the VIP widget shows: the unread mark and the gifts by id.
 */
public class VipDisplay {
    /**
     * Set when the user info says a gift is unread.
     */
    public static final AtomicBoolean MARK = new AtomicBoolean();
    /**
     * The text of each gift still unread, by id.
     */
    static final Map<String, String> UNREAD = new ConcurrentHashMap<String, String>();

    /**
     * Keeps the text of an unread gift; a null text marks the gift read.
     */
    public static void set(String id, String text) {
        // ConcurrentHashMap refuses null values, so a null text removes the entry instead of being
        // stored.
        if (text == null)
            UNREAD.remove(id);
        else
            UNREAD.put(id, text);
    }
}
