// Stands in for the Minecraft server: loads the plugins in plugins/ and turns typed lines into
// what players do. It prints what each player receives and what the console is told.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Reads one action a line:
 * join NAME [PERMISSION ...], say NAME TEXT (a TEXT starting with / is a command), click NAME SLOT,
 * quit NAME, stop; any other line is a console command. Chat is handed to the plugins on a thread
 * of its own, as a server does; tasks the plugins schedule run on the main thread after each line.
 */
public class Host implements Server, BukkitScheduler {

	private final File pluginsFolder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<String, OnlinePlayer> players = new HashMap<String, OnlinePlayer>();
	private final ConsoleCommandSender console = new Console();
	private final List<Runnable> tasks = Collections.synchronizedList(new ArrayList<Runnable>());
	private final Thread mainThread = Thread.currentThread();
	private boolean stopped;

	public Host(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		Bukkit.setServer(this);
	}

	/** Run in the server folder: loads plugins/*.jar, then reads actions from standard input. */
	public static void main(String[] args) throws IOException {
		Host host = new Host(new File("plugins"), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		host.start();
		host.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
		host.shutdown();
	}

	/** Loads and enables each jar in the plugins folder, as a server does on start. */
	public void start() {
		File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			if (stopped) {
				return;
			}
			try {
				PluginDescriptionFile description;
				try (JarFile file = new JarFile(jar)) {
					description = new PluginDescriptionFile(file.getInputStream(file.getEntry("plugin.yml")));
				}
				ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
				JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
				plugin.init(this, description, new File(pluginsFolder, description.getName()));
				for (Object command : description.getCommands().keySet()) {
					commands.put(String.valueOf(command).toLowerCase(), plugin);
				}
				plugins.add(plugin);
				out.println("Enabling " + description.getName() + " " + description.getVersion());
				plugin.onEnable();
			} catch (Exception e) {
				report(e);
			}
		}
	}

	/** Carries out each line until stop, a shutdown or the end of the input. */
	public void run(BufferedReader in) throws IOException {
		String line;
		while (!stopped && (line = in.readLine()) != null) {
			try {
				handle(line.trim());
				while (!tasks.isEmpty()) {
					tasks.remove(0).run();
				}
			} catch (Exception e) {
				report(e);
			}
		}
	}

	private void handle(String line) throws Exception {
		String[] words = line.split(" +", 3);
		if (words[0].equals("join")) {
			List<String> permissions = words.length > 2 ? Arrays.asList(words[2].split(" +")) : new ArrayList<String>();
			players.put(words[1], new OnlinePlayer(words[1], permissions));
			out.println(words[1] + " joined");
		} else if (words[0].equals("say")) {
			OnlinePlayer player = player(words[1]);
			String text = words[2];
			if (text.startsWith("/")) {
				dispatch(player, text.substring(1));
			} else {
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
				FutureTask<Void> chat = new FutureTask<Void>(() -> {
					pluginManager.callEvent(event);
					return null;
				});
				new Thread(chat, "Async Chat Thread").start();
				chat.get();
				// Only cancellation is read back: the original text goes to every online player,
				// whereas Bukkit uses the event's message, format and recipients, which handlers
				// may change.
				if (!event.isCancelled()) {
					for (OnlinePlayer online : players.values()) {
						online.sendMessage("<" + player.getName() + "> " + text);
					}
				}
			}
		} else if (words[0].equals("click")) {
			OnlinePlayer player = player(words[1]);
			Inventory inventory = player.inventory;
			int slot = Integer.parseInt(words[2]);
			if (inventory == null) {
				out.println(player.getName() + " has no inventory open");
			} else {
				ItemStack item = slot >= 0 && slot < inventory.getSize() ? inventory.getItem(slot) : null;
				// No item moves after the event, whether or not a handler cancels it, unlike on a
				// real server.
				pluginManager.callEvent(new InventoryClickEvent(player, inventory, slot, item));
			}
		} else if (words[0].equals("quit")) {
			OnlinePlayer player = player(words[1]);
			players.remove(player.getName());
			pluginManager.callEvent(new PlayerQuitEvent(player));
			out.println(player.getName() + " left");
		} else if (words[0].equals("stop")) {
			shutdown();
		} else if (!line.isEmpty()) {
			dispatch(console, line);
		}
	}

	private OnlinePlayer player(String name) {
		OnlinePlayer player = players.get(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null) {
			sender.sendMessage("Unknown command.");
		} else {
			// The boolean from onCommand is dropped; Bukkit sends the command's usage message when
			// it returns false.
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private void report(Exception e) {
		Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
		(cause instanceof InvocationTargetException ? cause.getCause() : cause).printStackTrace(out);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public void runTask(JavaPlugin plugin, Runnable task) {
		// The plugin argument is ignored and the task only waits for the current input line to
		// finish; Bukkit runs it on a later tick and refuses tasks of a disabled plugin.
		tasks.add(task);
	}

	@Override
	public void shutdown() {
		if (stopped) {
			return;
		}
		stopped = true;
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		out.println("Server stopped");
	}

	private class Console implements ConsoleCommandSender {

		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}

		@Override
		public void sendMessage(String message) {
			out.println("console gets: " + message);
		}
	}

	/** A player holding exactly the permissions given when joining; equal to any player of the same name. */
	private class OnlinePlayer implements Player {

		private final String name;
		private final List<String> permissions;
		private Inventory inventory;

		OnlinePlayer(String name, List<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasPermission(String permission) {
			// Only the names given at join count; Bukkit also grants permissions by operator
			// status, by their defaults and through parent permissions.
			return permissions.contains(permission);
		}

		@Override
		public void sendMessage(String message) {
			out.println(name + " gets: " + message);
		}

		@Override
		public void openInventory(Inventory inventory) {
			if (Thread.currentThread() != mainThread) {
				throw new IllegalStateException("Asynchronous inventory open");
			}
			this.inventory = inventory;
			out.println(name + " sees: " + inventory.getTitle());
			for (int slot = 0; slot < inventory.getSize(); slot++) {
				ItemStack item = inventory.getItem(slot);
				if (item != null) {
					out.println("  " + slot + ": " + item.getType() + ":" + item.getDurability() + " " + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore());
				}
			}
		}

		@Override
		public void closeInventory() {
			if (inventory != null) {
				out.println(name + " closes: " + inventory.getTitle());
				inventory = null;
			}
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof Player && ((Player) other).getName().equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}
}
