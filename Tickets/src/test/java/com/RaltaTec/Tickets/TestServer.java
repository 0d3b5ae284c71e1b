package com.RaltaTec.Tickets;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.Host;

/** A server folder holding plugins/FrostTickets.jar as built, with the host started in it. */
class TestServer {

	private final File plugins;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final Host host;

	/** Starts the host; a config, when given, is written to config.yml first. */
	TestServer(File folder, String config) throws IOException {
		plugins = new File(folder, "plugins");
		new File(plugins, "FrostTickets").mkdirs();
		Files.copy(Paths.get("target", "FrostTickets.jar"), plugins.toPath().resolve("FrostTickets.jar"));
		if (config != null) {
			write("config.yml", config);
		}
		host = new Host(plugins, new PrintStream(output, true, "UTF-8"));
		host.start();
	}

	/** Feeds the lines to the host and returns all it printed since the last call. */
	String run(String... lines) throws IOException {
		host.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		String printed = new String(output.toByteArray(), StandardCharsets.UTF_8);
		output.reset();
		return printed;
	}

	/** A file in the data folder. */
	File file(String path) {
		return new File(plugins, "FrostTickets/" + path);
	}

	void write(String path, String text) throws IOException {
		Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	FileConfiguration ticket(String category, int id) {
		return YamlConfiguration.loadConfiguration(file("Tickets/" + category + "/" + id + ".yml"));
	}

	/** The lines by which a player files a ticket in the category shown at that slot. */
	static String[] ticket(String player, int slot, String desire) {
		return new String[] { "say " + player + " /tickets", "click " + player + " " + slot, "say " + player + " " + desire };
	}
}
