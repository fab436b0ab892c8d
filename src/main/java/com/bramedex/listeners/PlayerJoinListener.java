package com.bramedex.listeners;

import com.bramedex.BrameDex;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles player join events to:
 *   1. Mark mail as DELIVERED when a player joins
 *   2. Deliver unread mail notifications
 *   3. Refresh the PlaceholderCache for the joining player
 */
public class PlayerJoinListener implements Listener {

    private final BrameDex plugin;

    public PlayerJoinListener(BrameDex plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();

        // Mark mail as delivered when player joins
        plugin.getMailStorage().markDelivered(uuid, delivered -> {
            // Logged only when at least one mail changed state.
            if (delivered > 0) {
                plugin.getLogger().fine("Marked " + delivered
                        + " mail(s) as DELIVERED for " + event.getPlayer().getName());
            }
        });

        // Notify about unread mail
        plugin.getMailStorage().getUnreadCount(uuid, count -> {
            // Zero unread sends no chat, sound or action bar.
            if (count <= 0) return;
            // Fetched again by UUID because the callback may run after the player has left.
            Player player = Bukkit.getPlayer(uuid);
            if (player == null || !player.isOnline()) return;

            // Chat message
            player.sendMessage(plugin.getMessageUtils().get("mail-received")
                    .replace("%count%", String.valueOf(count)));

            // Sound
            plugin.getSoundUtils().play(player, "new-mail");

            // Action bar notification
            if (plugin.getConfigManager().isActionBarEnabled()) {
                scheduleActionBar(player, count);
            }
        });

        // Refresh placeholder cache on join
        plugin.getPlaceholderCache().refresh(uuid);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops the player's cached placeholder values on leave; join refreshes them.
        plugin.getPlaceholderCache().clear(event.getPlayer().getUniqueId());
    }

    /**
     * Sends the action bar message three times in sequence so it stays visible longer.
     */
    private void scheduleActionBar(Player player, int count) {
        // Colored once, so every pulse shows identical text.
        String actionBarText = plugin.getMessageUtils().color(
                plugin.getConfigManager().getActionBarMessage()
                .replace("%count%", String.valueOf(count)));

        // Send three times with 2-second spacing so it doesn't expire before seen
        for (int pulse = 0; pulse < 3; pulse++) {
            // Pulses fire at 0, 40 and 80 ticks, i.e. 0, 2 and 4 seconds.
            long delay = pulse * 40L; // 40 ticks = 2 seconds

            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Each pulse checks again, since the player may have left in between.
                if (player.isOnline()) {
                    try {
                        player.spigot().sendMessage(
                                ChatMessageType.ACTION_BAR,
                                TextComponent.fromLegacyText(actionBarText));
                    } catch (Exception ignored) {}
                }
            }, delay);
        }
    }
}
