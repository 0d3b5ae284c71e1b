// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit;

public enum Material {
	AIR, BARRIER, EMERALD_BLOCK, PAPER, REDSTONE_BLOCK, SKULL_ITEM, WOOL
}
