// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

	PluginManager getPluginManager();

	ConsoleCommandSender getConsoleSender();

	BukkitScheduler getScheduler();

	/** Disables every plugin and stops the server. */
	void shutdown();
}
