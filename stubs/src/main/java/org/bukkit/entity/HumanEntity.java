// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface HumanEntity extends CommandSender {

	void openInventory(Inventory inventory);

	void closeInventory();
}
