// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	private static Server server;

	private Bukkit() {
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new Inventory(size, title);
	}
}
