// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** What a plugin's plugin.yml says of it. */
public class PluginDescriptionFile {

	private final Map<?, ?> values;

	public PluginDescriptionFile(InputStream stream) {
		values = (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
	}

	public String getName() {
		return String.valueOf(values.get("name"));
	}

	public String getMain() {
		return String.valueOf(values.get("main"));
	}

	public String getVersion() {
		return String.valueOf(values.get("version"));
	}

	/** The commands the plugin handles, by name. */
	public Map<?, ?> getCommands() {
		Object commands = values.get("commands");
		return commands instanceof Map ? (Map<?, ?>) commands : Collections.emptyMap();
	}
}
