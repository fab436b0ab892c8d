// Stand-in for Bukkit's BukkitScheduler: one main thread at 20 ticks a second runs sync tasks; async
// tasks run on a pool. awaitQuiet lets the console and tests wait until queued work is done.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private long tick;
    private int running;

    /**
     * The plugin argument is ignored here; Bukkit rejects a null or disabled plugin with an
     * exception.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task)                  { return schedule(task, 0, 0, false); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0, false); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task)    { return schedule(task, 0, 0, true); }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // A period of 0 or less runs the task once here, whereas Bukkit repeats a period of 0
        // every tick.
        return schedule(task, delay, period, true);
    }

    private synchronized BukkitTask schedule(Runnable task, long delay, long period, boolean async) {
        BukkitTask scheduled = new BukkitTask(task, tick + Math.max(1, delay), period, async);
        tasks.add(scheduled);
        return scheduled;
    }

    public void start() { main.scheduleAtFixedRate(this::tick, 50, 50, TimeUnit.MILLISECONDS); }

    private void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Iterator<BukkitTask> it = tasks.iterator(); it.hasNext(); ) {
                BukkitTask task = it.next();
                if (task.isCancelled()) it.remove();
                if (task.isCancelled() || task.nextTick > tick) continue;
                due.add(task);
                running++;
                if (task.period > 0) task.nextTick = tick + task.period;
                else it.remove();
            }
        }
        for (BukkitTask task : due) {
            if (task.async) pool.execute(() -> run(task));
            else run(task);
        }
    }

    private void run(BukkitTask task) {
        try {
            if (!task.isCancelled()) task.task.run();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            synchronized (this) { running--; }
        }
    }

    /** Waits until no task runs and none is due by the next tick (later ones, such as timers, are not waited for). */
    public void awaitQuiet() {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            synchronized (this) {
                if (running == 0 && tasks.stream().noneMatch(t -> !t.isCancelled() && t.nextTick <= tick + 1)) return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void shutdown() throws InterruptedException {
        main.shutdown();
        pool.shutdown();
        pool.awaitTermination(5, TimeUnit.SECONDS);
    }
}
