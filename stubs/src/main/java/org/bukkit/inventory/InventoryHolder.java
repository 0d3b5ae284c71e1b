// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit.inventory;

public interface InventoryHolder {
}
