/*
 * Schedules a repeating asynchronous sweep that deletes stored mail older than the configured
 * number of days, reading its settings from the plugin's config manager. start() cancels any
 * earlier timer before making a new one, and each run computes a fresh cutoff and passes it to the
 * mail storage, whose callback logs the count.
 */
package com.bramedex.mail;

import com.bramedex.BrameDex;

import org.bukkit.scheduler.BukkitTask;

public class ExpiryTask {

    private final BrameDex   plugin;
    private BukkitTask task;

    public ExpiryTask(BrameDex plugin) {
        this.plugin = plugin;
    }

    /** Start (or restart) the scheduled task based on current config. */
    public void start() {
        // Calling stop() first means a second start() call replaces the earlier timer instead of
        // running two sweeps side by side.
        stop();

        if (!plugin.getConfigManager().isExpiryEnabled()) {
            plugin.getLogger().info("Mail expiry is disabled.");
            return;
        }

        // Minutes become server ticks at 20 per second, so 30 minutes gives 30 × 60 × 20 = 36000
        // ticks.
        long intervalTicks = plugin.getConfigManager().getExpiryCheckIntervalMinutes()
                * 60L * 20L;

        // Run immediately on start, then repeat every interval
        task = plugin.getServer().getScheduler().runTaskTimerAsynchronously(
            plugin,
            () -> {
                int days = plugin.getConfigManager().getExpiryDays();
                // The 24L literal makes the arithmetic long, so 30 days gives 2,592,000,000 ms
                // without int overflow; mail stamped before the cutoff is removed.
                long cutoff = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;

                plugin.getMailStorage().deleteExpiredMail(cutoff, deleted -> {
                    if (deleted > 0)
                        plugin.getLogger().info("[BrameDex] Expiry check: removed "
                                + deleted + " letter(s) older than " + days + " day(s).");
                });
            },
            0L,           // initial delay — run immediately
            intervalTicks
        );

        plugin.getLogger().info("Mail expiry enabled \u2014 checking every "
                + plugin.getConfigManager().getExpiryCheckIntervalMinutes()
                + " minute(s), deleting mail older than "
                + plugin.getConfigManager().getExpiryDays() + " day(s).");
    }

    /** Cancel the task if it is running. */
    public void stop() {
        if (task != null && !task.isCancelled()) {
            task.cancel();
            task = null;
        }
    }
}
