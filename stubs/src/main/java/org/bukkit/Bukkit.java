// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {

	private Bukkit() {
	}

	public static Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new Inventory(size, title);
	}
}
