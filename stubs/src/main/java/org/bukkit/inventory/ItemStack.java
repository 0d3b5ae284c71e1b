// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {

	private final Material type;
	private int amount;
	private short durability;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1, (short) 0);
	}

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	public Material getType() {
		return type;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	public ItemMeta getItemMeta() {
		// Once a meta is set, this returns that same object, whereas Bukkit returns a copy.
		return meta != null ? meta : type == Material.SKULL_ITEM ? new SkullMeta() : new ItemMeta();
	}

	public void setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta;
	}

	/** The item as plain values, the way a config file holds it. */
	public Map<String, Object> serialize() {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("type", type.name());
		values.put("damage", (int) durability);
		values.put("amount", amount);
		// Bukkit omits damage 0 and amount 1 and nests name and lore under a meta key, but here
		// they sit at the top level.
		if (meta != null && meta.getDisplayName() != null) {
			values.put("name", meta.getDisplayName());
		}
		if (meta != null && meta.getLore() != null) {
			values.put("lore", meta.getLore());
		}
		return values;
	}

	public static ItemStack deserialize(Map<?, ?> values) {
		ItemStack item = new ItemStack(Material.valueOf(String.valueOf(values.get("type"))));
		if (values.get("damage") instanceof Number) {
			item.setDurability(((Number) values.get("damage")).shortValue());
		}
		if (values.get("amount") instanceof Number) {
			item.setAmount(((Number) values.get("amount")).intValue());
		}
		ItemMeta meta = item.getItemMeta();
		if (values.get("name") != null) {
			meta.setDisplayName(String.valueOf(values.get("name")));
		}
		if (values.get("lore") instanceof List) {
			List<String> lore = new ArrayList<String>();
			for (Object line : (List<?>) values.get("lore")) {
				lore.add(String.valueOf(line));
			}
			meta.setLore(lore);
		}
		item.setItemMeta(meta);
		return item;
	}
}
