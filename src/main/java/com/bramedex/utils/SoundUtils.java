package com.bramedex.utils;

import com.bramedex.BrameDex;

import org.bukkit.entity.Player;

/**
 * Plays the sound named under sounds.&lt;key&gt; in the config; an unset key plays nothing.
 */
public class SoundUtils {

    private final BrameDex plugin;

    public SoundUtils(BrameDex plugin) {
        this.plugin = plugin;
    }

    public void play(Player player, String key) {
        String sound = plugin.getConfig().getString("sounds." + key);
        if (sound == null || sound.isEmpty()) return;
        player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
    }
}
