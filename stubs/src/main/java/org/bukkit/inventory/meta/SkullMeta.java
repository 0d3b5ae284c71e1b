// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit.inventory.meta;

/** The meta of a SKULL_ITEM: the head shows its owner's skin. */
public class SkullMeta extends ItemMeta {

	private String owner;

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
