/* Stand-in for the Paper server. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the server's ticks. */
public class BukkitScheduler {
    private record Task(long due, Runnable run) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    /** Runs the task on the next tick. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    /** Runs the task after this many ticks (at least one). */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + Math.max(1, delay), task));
    }

    /** Stand-in for the server's clock: one tick passes and the tasks due run, in the order given. */
    public void tick() {
        tick++;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks) if (t.due() <= tick) due.add(t);
        tasks.removeAll(due);
        for (Task t : due) t.run().run();
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.clear();
    }
}
