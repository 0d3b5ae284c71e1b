// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/** A FileConfiguration kept as YAML. An ItemStack is written as a mapping tagged !item. */
public class YamlConfiguration extends FileConfiguration {

	private static final Tag ITEM = new Tag("!item");

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.isFile()) {
			try {
				Object loaded = yaml().load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				if (loaded instanceof Map) {
					for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) {
						// Nested mappings stay plain Map values here, whereas Bukkit turns them
						// into sections.
						config.set(String.valueOf(entry.getKey()), entry.getValue());
					}
				}
			} catch (Exception e) {
				System.err.println("Cannot load " + file + ": " + e);
			}
		}
		return config;
	}

	@Override
	public String saveToString() {
		return values.isEmpty() ? "" : yaml().dump(values);
	}

	private static Yaml yaml() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Representer representer = new Representer(options) {
			{
				// This stub tags items !item, whereas Bukkit writes a "==" key naming the class.
				representers.put(ItemStack.class, data -> representMapping(ITEM, ((ItemStack) data).serialize(), DumperOptions.FlowStyle.BLOCK));
			}
		};
		SafeConstructor constructor = new SafeConstructor(new LoaderOptions()) {
			{
				yamlConstructors.put(ITEM, new AbstractConstruct() {
					@Override
					public Object construct(Node node) {
						return ItemStack.deserialize(constructMapping((MappingNode) node));
					}
				});
			}
		};
		return new Yaml(constructor, representer, options);
	}
}
