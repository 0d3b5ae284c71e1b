// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit.command;

public interface CommandSender {

	String getName();

	boolean hasPermission(String name);

	void sendMessage(String message);
}
