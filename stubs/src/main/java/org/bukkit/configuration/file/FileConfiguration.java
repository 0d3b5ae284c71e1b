// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/** The top-level keys of a config file and their values. */
public abstract class FileConfiguration {

	protected final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public boolean isSet(String path) {
		// Keys are flat here, and a dotted path is never split into sections as Bukkit does.
		return values.containsKey(path);
	}

	public void set(String path, Object value) {
		if (value == null) {
			values.remove(path);
		} else {
			values.put(path, value);
		}
	}

	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(values.get(path));
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		if (values.get(path) instanceof List) {
			for (Object value : (List<?>) values.get(path)) {
				list.add(String.valueOf(value));
			}
		}
		return list;
	}

	public ItemStack getItemStack(String path) {
		Object value = values.get(path);
		return value instanceof ItemStack ? (ItemStack) value : null;
	}

	public void save(File file) throws IOException {
		// Bukkit creates missing parent folders first, but this stub fails when the folder is
		// absent.
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	public abstract String saveToString();
}
