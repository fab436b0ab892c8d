// Stand-in for Bukkit's BukkitTask: a scheduled run, once or every period ticks.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable task;
    final long period;
    final boolean async;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Runnable task, long nextTick, long period, boolean async) {
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
        this.async = async;
    }

    public void cancel()         { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
