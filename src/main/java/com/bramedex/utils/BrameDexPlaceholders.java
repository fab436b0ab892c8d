/*
 * Serves the plugin's per-player mail counts to PlaceholderAPI under the bramedex identifier, so a
 * placeholder such as %bramedex_unread% resolves to a number. Each request reads only the
 * placeholder cache and never queries storage, so a count is only as fresh as that player's last
 * cache update.
 */
package com.bramedex.utils;

import com.bramedex.BrameDex;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class BrameDexPlaceholders extends PlaceholderExpansion {

    private final BrameDex plugin;

    public BrameDexPlaceholders(BrameDex plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "bramedex";
    }

    @Override
    public @NotNull String getAuthor() {
        return "BrameDex";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) return "";

        switch (params.toLowerCase()) {
            case "unread": {
                Integer cached = plugin.getPlaceholderCache().getUnread(player.getUniqueId());
                // A player with no cached value yet shows 0, while an unknown parameter returns
                // null below and a null player returns an empty string.
                return cached != null ? String.valueOf(cached) : "0";
            }
            case "total": {
                Integer cached = plugin.getPlaceholderCache().getTotal(player.getUniqueId());
                return cached != null ? String.valueOf(cached) : "0";
            }
            case "sent": {
                Integer cached = plugin.getPlaceholderCache().getSent(player.getUniqueId());
                return cached != null ? String.valueOf(cached) : "0";
            }
            default:
                return null;
        }
    }
}
