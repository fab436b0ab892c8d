package com.bramedex.utils;

import com.bramedex.BrameDex;

import net.md_5.bungee.api.ChatColor;

/**
 * Colours text and reads the configured chat messages.
 */
public class MessageUtils {

    private final BrameDex plugin;

    public MessageUtils(BrameDex plugin) {
        this.plugin = plugin;
    }

    /** Turns &amp; colour codes into colours. */
    public String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Returns messages.prefix followed by messages.&lt;key&gt;, coloured. A key missing from the
     * config shows "Missing message: &lt;key&gt;".
     */
    public String get(String key) {
        String message = plugin.getConfig().getString("messages." + key, "&cMissing message: " + key);
        return color(plugin.getConfigManager().getPrefix() + message);
    }
}
