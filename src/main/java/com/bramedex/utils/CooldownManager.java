package com.bramedex.utils;

import com.bramedex.BrameDex;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Tracks last send timestamps per player to enforce a send cooldown.
 */
public class CooldownManager {

    private final BrameDex plugin;
    private final ConcurrentHashMap<UUID, Long> lastSendTime = new ConcurrentHashMap<>();

    public CooldownManager(BrameDex plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the number of seconds remaining on the player's cooldown,
     * or 0 if they are free to send.
     * Players with the {@code bramedex.cooldown.bypass} permission always get 0.
     */
    public int getRemainingSeconds(Player player) {
        // When cooldowns are disabled or the player can bypass them, any recorded send time is
        // ignored.
        if (!plugin.getConfigManager().isCooldownEnabled()) return 0;
        if (player.hasPermission("bramedex.cooldown.bypass")) return 0;

        Long lastTime = lastSendTime.get(player.getUniqueId());
        if (lastTime == null) return 0;

        // The long literal makes the product long, so large second values cannot overflow int.
        long cooldownMs = plugin.getConfigManager().getCooldownSeconds() * 1000L;
        long elapsed = System.currentTimeMillis() - lastTime;
        long remainingMs = cooldownMs - elapsed;

        // The result rounds up, so any partial second counts as a full one: a 10 s cooldown with
        // 9,200 ms elapsed leaves 800 ms, reported as 1.
        return remainingMs > 0 ? (int) Math.ceil(remainingMs / 1000.0) : 0;
    }

    /**
     * Records the current time as the player's last send time.
     */
    public void recordSend(Player player) {
        // This replaces any earlier time, so only the latest send counts.
        lastSendTime.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /** Clears a player's cooldown record. */
    public void clear(UUID uuid) {
        lastSendTime.remove(uuid);
    }
}
