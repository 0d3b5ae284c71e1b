// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {

	/** Runs the task on the server's main thread, after what it is doing now. */
	void runTask(JavaPlugin plugin, Runnable task);
}
