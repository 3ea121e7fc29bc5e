package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in of the server's scheduler: delayed tasks run on the main thread, in tick order. */
public class BukkitScheduler {
    private long currentTick;
    private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<>();

    /** Runs the task the given number of ticks from now, at the next tick at the soonest. */
    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        tasks.computeIfAbsent(currentTick + Math.max(1, delay), tick -> new ArrayList<>()).add(task);
    }

    /** One tick of the server: the tasks due now run in the order they were scheduled. */
    public void tick() {
        currentTick++;
        List<Runnable> due = tasks.remove(currentTick);
        if (due != null) {
            due.forEach(Runnable::run);
        }
    }

    /** Runs tick by tick until no task is left. */
    public void runAll() {
        while (!tasks.isEmpty()) {
            tick();
        }
    }
}
