/*
 * Holds unread, received and sent mail counts per player in three concurrent maps, so placeholder
 * lookups answer without touching storage. refresh() asks mail storage for all three values and
 * stores each one when its callback fires. The updates are independent, so a reader may briefly
 * see a mix of old and new counts, and a player with no stored entry reads null. clear() drops all
 * three entries for a player.
 */
package com.bramedex.utils;

import com.bramedex.BrameDex;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlaceholderCache {

    private final BrameDex plugin;
    private final ConcurrentHashMap<UUID, Integer> unreadCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> totalCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> sentCache = new ConcurrentHashMap<>();

    public PlaceholderCache(BrameDex plugin) {
        this.plugin = plugin;
    }

    public Integer getUnread(UUID uuid) {
        return unreadCache.get(uuid);
    }

    public Integer getTotal(UUID uuid) {
        return totalCache.get(uuid);
    }

    public Integer getSent(UUID uuid) {
        return sentCache.get(uuid);
    }

    public void setUnread(UUID uuid, int count) {
        unreadCache.put(uuid, count);
    }

    public void setTotal(UUID uuid, int count) {
        totalCache.put(uuid, count);
    }

    public void setSent(UUID uuid, int count) {
        sentCache.put(uuid, count);
    }

    public void refresh(UUID uuid) {
        // Total is the size of the received mail list and sent the size of the sent list, so a
        // player with 3 received letters, 1 of them unread, reads unread 1 and total 3.
        plugin.getMailStorage().getUnreadCount(uuid, count -> setUnread(uuid, count));
        plugin.getMailStorage().getMailForPlayer(uuid, mails -> setTotal(uuid, mails.size()));
        plugin.getMailStorage().getSentMailForPlayer(uuid, mails -> setSent(uuid, mails.size()));
    }

    public void clear(UUID uuid) {
        unreadCache.remove(uuid);
        totalCache.remove(uuid);
        sentCache.remove(uuid);
    }
}
