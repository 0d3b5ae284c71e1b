/*
 * Drives the built plugin through TestServer: every test starts its own host in a fresh JUnit temp
 * folder, feeds it join, say, click and quit lines, and checks the printed text and the YAML files
 * under the data folder. server() and filed() build the usual starting states, and
 * TestServer.ticket expands to the three-line filing flow: open the menu, click a category, then
 * chat the desire. Menus print as "<player> sees: <title>" followed by lines of "  slot:
 * MATERIAL:damage name [lore]", so the assertions depend on slot numbers such as 25 for My Tickets
 * and 26 for Back. Tickets are stored as Tickets/<category>/<id>.yml.
 */
package com.RaltaTec.Tickets;

import static com.RaltaTec.Tickets.TestServer.ticket;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What players, moderators and admins do, through the host: commands, clicks and chat. */
class TicketsTest {

	/**
	 * Two categories, so Bugs sits at slot 0 and Ideas at slot 1 of the category menu, and the
	 * '&9' title prints as §9Categories.
	 */
	static final String CONFIG = "Categories: [Bugs, Ideas]\nCategoryHUDTitle: '&9Categories'\n";
	/**
	 * The words after the name are the permissions the player joins with; a join with none, as
	 * Bob's, is refused the menu.
	 */
	static final String ALICE = "join Alice frosttickets.player";
	static final String MOD = "join Mod frosttickets.moderator";
	/**
	 * A category item with no name or lore; the tests that write it over a category's config still
	 * expect filing and browsing in that category to work.
	 */
	static final String UNNAMED = "Item: !item {type: WOOL}\n";

	/**
	 * A new folder per test, so ticket ids start again at 1 in every test.
	 */
	@TempDir
	File folder;

	TestServer server() throws IOException {
		return new TestServer(folder, CONFIG);
	}

	/** A server on which Alice has filed "Crash" in Bugs, with the player of that join line online. */
	TestServer filed(String join) throws IOException {
		// Alice is online before the filing lines run, and slot 0 is Bugs under CONFIG, so this
		// leaves Tickets/Bugs/1.yml with desire Crash.
		TestServer server = server();
		server.run(ALICE, join);
		server.run(ticket("Alice", 0, "Crash"));
		return server;
	}

	@Test
	void firstStartWritesDefaults() throws IOException {
		// With no config.yml present, the plugin writes its defaults: both update flags false and
		// a single ExampleCategory, which also gets its own item config.
		TestServer server = new TestServer(folder, null);
		FileConfiguration config = YamlConfiguration.loadConfiguration(server.file("config.yml"));
		assertTrue(config.isSet("CheckForUpdate") && !config.getBoolean("CheckForUpdate"));
		assertTrue(config.isSet("AutoUpdate") && !config.getBoolean("AutoUpdate"));
		assertEquals(Arrays.asList("ExampleCategory"), config.getStringList("Categories"));
		assertEquals("&9Categories", config.getString("CategoryHUDTitle"));
		ItemStack item = YamlConfiguration.loadConfiguration(server.file("Tickets/ExampleCategory/config.yml")).getItemStack("Item");
		assertEquals(Material.WOOL, item.getType());
		// The category item is named "§c" followed by the category name.
		assertEquals("§cExampleCategory", item.getItemMeta().getDisplayName());
	}

	@Test
	void playerSeesCategoryMenu() throws IOException {
		// Categories fill the menu from slot 0 in config order, and their lore begins with a gray
		// description placeholder.
		String shown = server().run(ALICE, "say Alice /tickets");
		assertTrue(shown.contains("Alice sees: §9Categories\n  0: WOOL:0 §cBugs [§7You can put in the description here"), shown);
		assertTrue(shown.contains("\n  1: WOOL:0 §cIdeas ["), shown);
		assertTrue(shown.contains("\n  25: SKULL_ITEM:3 §cMy Tickets"), shown);
		assertTrue(shown.contains("\n  26: BARRIER:0 §cBack"), shown);
	}

	@Test
	void commandIsRefusedToConsoleAndPlayersWithoutPermission() throws IOException {
		TestServer server = server();
		// A line without "say" is typed at the console, which the command refuses.
		assertTrue(server.run("tickets").contains("console gets: §cOnly players can run this command..."));
		String shown = server.run("join Bob", "say Bob /tickets");
		assertTrue(shown.contains("Bob gets: §cYou don't have enough permissions to create a ticket..."), shown);
		// No "sees" line means no menu was opened for Bob.
		assertFalse(shown.contains("sees"), shown);
	}

	@Test
	void playerOpensTicket() throws IOException {
		TestServer server = server();
		// Carl is online so that a broadcast of Alice's chat would print "<Alice>"; its absence
		// shows that the desire line was withheld from chat.
		server.run(ALICE, "join Carl frosttickets.player");
		server.write("Tickets/Ideas/config.yml", UNNAMED);
		String shown = server.run(ticket("Alice", 1, "My house burned"));
		assertTrue(shown.contains("Alice gets: §cPlease write your desire in the chat."), shown);
		assertTrue(shown.contains("Alice gets: §cThanks for your comment."), shown);
		assertFalse(shown.contains("<Alice>"), shown);
		FileConfiguration ticket = server.ticket("Ideas", 1);
		assertEquals("Alice", ticket.getString("Player"));
		assertEquals("My house burned", ticket.getString("Desire"));
		// Date and Time come from the clock, so only their shapes are checked: yyyy/MM/dd and
		// HH:mm:ss.
		assertTrue(ticket.getString("Date").matches("\\d{4}/\\d\\d/\\d\\d"));
		assertTrue(ticket.getString("Time").matches("\\d\\d:\\d\\d:\\d\\d"));
		// Closed is stored explicitly as false, so isSet is true as well.
		assertTrue(ticket.isSet("Closed") && !ticket.getBoolean("Closed"));
		assertEquals("Not decided yet", ticket.getString("Arranger"));
	}

	@Test
	void backClosesCategoryMenu() throws IOException {
		// Slot 26 closes the menu, and the host prints "closes:" with the title of that menu.
		assertTrue(server().run(ALICE, "say Alice /tickets", "click Alice 26").contains("Alice closes: §9Categories"));
	}

	@Test
	void playerSeesOwnTicketsOnly() throws IOException {
		TestServer server = server();
		server.run(ALICE, "join Bob frosttickets.player");
		// Ids are counted per category folder, so Alice's Bugs ticket and her Ideas ticket both
		// show ID 1 below.
		server.run(ticket("Alice", 0, "Crash"));
		server.run(ticket("Bob", 0, "Lag"));
		server.run(ticket("Alice", 1, "Pets"));
		// Slot 25 opens "All my tickets": her Bugs ticket at 0 and her Ideas ticket at 1, as
		// WOOL:14 with the red "Not decided yet" arranger. Bob's ticket is absent.
		String shown = server.run("say Alice /tickets", "click Alice 25");
		assertTrue(shown.contains("Alice sees: §9All my tickets\n  0: WOOL:14 Alice [§7ID: 1, "), shown);
		assertTrue(shown.contains("§fCategory: Bugs, §cNot decided yet]\n  1: WOOL:14 Alice [§7ID: 1, "), shown);
		assertTrue(shown.contains("§fCategory: Ideas, §cNot decided yet]\n"), shown);
		assertFalse(shown.contains("Bob ["), shown);
		// Clicking one of her tickets opens "Ticket <id> in <category>", with the desire shown at
		// slot 3.
		shown = server.run("click Alice 1");
		assertTrue(shown.contains("Alice sees: §cTicket 1 in Ideas\n  3: PAPER:0 §aDesire [§fPets]"), shown);
	}

	@Test
	void playerClosesOwnTicket() throws IOException {
		TestServer server = filed(ALICE);
		// Menu, then My Tickets (25), then the ticket (0), then slot 5, which sets Closed to true
		// in the file.
		server.run("say Alice /tickets", "click Alice 25", "click Alice 0", "click Alice 5");
		assertTrue(server.ticket("Bugs", 1).getBoolean("Closed"));
	}

	@Test
	void playerDeletesOwnTicket() throws IOException {
		TestServer server = filed("join Alice frosttickets.player frosttickets.deleteown");
		// With deleteown, slot 6 opens a confirm menu "Delete Bugs/1?" with Yes at 3 and No at 5.
		// An item without lore prints "null" after its name, and No closes the menu and keeps the
		// file.
		String shown = server.run("say Alice /tickets", "click Alice 25", "click Alice 0", "click Alice 6", "click Alice 5");
		assertTrue(shown.contains("Alice sees: §cDelete Bugs/1?\n  3: EMERALD_BLOCK:0 §aYes null\n  5: REDSTONE_BLOCK:0 §cNo null\nAlice closes"), shown);
		assertTrue(server.file("Tickets/Bugs/1.yml").exists());
		// The same path ending in Yes (3) removes the ticket file.
		shown = server.run("say Alice /tickets", "click Alice 25", "click Alice 0", "click Alice 6", "click Alice 3");
		assertTrue(shown.contains("Alice gets: §aSucessfully deleted this ticket!"), shown);
		assertFalse(server.file("Tickets/Bugs/1.yml").exists());
	}

	@Test
	void moderatorBrowsesCategory() throws IOException {
		TestServer server = filed(MOD);
		// A moderator's /tickets opens the Moderator Interface instead of the player menu.
		// Clicking a category lists its tickets with id, date, time and arranger.
		String shown = server.run("say Mod /tickets");
		assertTrue(shown.contains("Mod sees: §cModerator Interface\n  0: WOOL:0 §cBugs [§7You can"), shown);
		shown = server.run("click Mod 0");
		assertTrue(shown.matches("(?s).*Mod sees: §cTickets in Bugs\n  0: WOOL:14 Alice \\[§7ID: 1, §f\\d{4}/\\d\\d/\\d\\d, §f\\d\\d:\\d\\d:\\d\\d, §fArranger: §cNot decided yet]\n.*"), shown);
		// Copies ticket 1 to ids 2 to 28, giving 28 tickets, one more than slots 0 to 26 can show;
		// the test only expects the listing to open with slot 26 filled.
		for (int id = 2; id <= 28; id++) {
			Files.copy(server.file("Tickets/Bugs/1.yml").toPath(), server.file("Tickets/Bugs/" + id + ".yml").toPath());
		}
		server.write("Tickets/Bugs/config.yml", UNNAMED);
		shown = server.run("say Mod /tickets", "click Mod 0");
		assertTrue(shown.contains("Mod sees: §cTickets in Bugs\n") && shown.contains("\n  26: WOOL:14 Alice"), shown);
	}

	@Test
	void moderatorClosesAndReopensTicket() throws IOException {
		TestServer server = filed(MOD);
		// Menu, then Bugs (0), then the ticket (0), then slot 4. The edit view shows the desire at
		// 3 and the close toggle at 4, and the click sets Closed to true.
		String shown = server.run("say Mod /tickets", "click Mod 0", "click Mod 0", "click Mod 4");
		assertTrue(shown.contains("Mod sees: §cEdit Bugs/1\n  3: PAPER:0 §fDesire [§fCrash]\n  4: WOOL:14 §aClose this ticket"), shown);
		assertTrue(server.ticket("Bugs", 1).getBoolean("Closed"));
		// A second click on slot 4 sets Closed back to false.
		server.run("click Mod 4");
		assertFalse(server.ticket("Bugs", 1).getBoolean("Closed"));
	}

	@Test
	void moderatorSetsArranger() throws IOException {
		TestServer server = filed(MOD);
		// Slot 5 asks for a name in chat. The next chat line, Dave, becomes the Arranger without
		// being broadcast, and the edit view then shows his head at slot 5.
		String shown = server.run("say Mod /tickets", "click Mod 0", "click Mod 0", "click Mod 5", "say Mod Dave");
		assertTrue(shown.contains("Mod gets: §aTab the name of the new arranger in the chat."), shown);
		assertTrue(shown.contains("Mod sees: §cEdit Bugs/1\n  3: PAPER:0 §fDesire [§fCrash]\n  4: WOOL:14 §aClose this ticket null\n  5: SKULL_ITEM:3 §aDave"), shown);
		assertFalse(shown.contains("<Mod>"), shown);
		assertEquals("Dave", server.ticket("Bugs", 1).getString("Arranger"));
	}

	@Test
	void adminDeletesTicket() throws IOException {
		TestServer server = filed("join Ann frosttickets.admin");
		// The admin permission adds a delete button at slot 6 of the moderator's edit view, with
		// the same confirm menu: No at 5 keeps the file, and Yes at 3 deletes it.
		String shown = server.run("say Ann /tickets", "click Ann 0", "click Ann 0", "click Ann 6", "click Ann 5");
		assertTrue(shown.contains("\n  6: BARRIER:0 §4Delete this ticket"), shown);
		assertTrue(server.file("Tickets/Bugs/1.yml").exists());
		server.run("say Ann /tickets", "click Ann 0", "click Ann 0", "click Ann 6", "click Ann 3");
		assertFalse(server.file("Tickets/Bugs/1.yml").exists());
	}

	@Test
	void deleteButtonsNeedTheirPermissions() throws IOException {
		TestServer server = filed(MOD);
		// Without deleteown or admin, neither Alice's ticket view nor the moderator's edit view
		// shows a delete button.
		assertFalse(server.run("say Alice /tickets", "click Alice 25", "click Alice 0").contains("BARRIER:0 §4Delete"));
		assertFalse(server.run("say Mod /tickets", "click Mod 0", "click Mod 0").contains("BARRIER:0 §4Delete"));
		// Clicking slot 6 anyway deletes nothing.
		server.run("click Alice 6", "click Mod 6");
		assertTrue(server.file("Tickets/Bugs/1.yml").exists());
	}

	@Test
	void updateCategoriesFollowsConfig() throws IOException {
		TestServer server = server();
		server.run(ALICE, MOD);
		server.run(ticket("Alice", 0, "Crash"));
		server.run(ticket("Alice", 1, "Pets"));
		// Bugs and Ideas both hold a ticket, and the config now lists only Help.
		server.write("config.yml", CONFIG.replace("Bugs, Ideas", "Help"));
		// The moderator's updatecategories creates Help with its item config. It moves the tickets
		// of each dropped category to Old/<category>/ and removes that category's Tickets folder.
		server.run("say Mod /tickets updatecategories");
		ItemStack item = YamlConfiguration.loadConfiguration(server.file("Tickets/Help/config.yml")).getItemStack("Item");
		assertEquals("§cHelp", item.getItemMeta().getDisplayName());
		assertEquals("Crash", YamlConfiguration.loadConfiguration(server.file("Old/Bugs/1.yml")).getString("Desire"));
		assertEquals("Pets", YamlConfiguration.loadConfiguration(server.file("Old/Ideas/1.yml")).getString("Desire"));
		assertFalse(server.file("Tickets/Ideas").exists() || server.file("Tickets/Bugs").exists());
		// Removed again, a category whose files are already in Old keeps its folder
		server.write("config.yml", CONFIG.replace("Bugs", "Help"));
		server.run("say Mod /tickets updatecategories");
		// With "Help, Ideas", Ideas is at slot 1 again and its new folder starts at id 1, so Lag
		// gets the same id as Pets in Old.
		server.run(ticket("Alice", 1, "Lag"));
		server.write("config.yml", CONFIG.replace("Bugs, Ideas", "Help"));
		server.run("say Mod /tickets updatecategories");
		assertEquals("Pets", YamlConfiguration.loadConfiguration(server.file("Old/Ideas/1.yml")).getString("Desire"));
		assertEquals("Lag", server.ticket("Ideas", 1).getString("Desire"));
	}

	@Test
	void moderatorOpensPlayerMenu() throws IOException {
		// The playerhud argument gives a moderator the player category menu instead of the
		// Moderator Interface.
		assertTrue(server().run(MOD, "say Mod /tickets playerhud").contains("Mod sees: §9Categories\n  0: WOOL:0 §cBugs"));
	}

	@Test
	void quitDropsPendingTicket() throws IOException {
		TestServer server = server();
		// Alice quits after choosing a category but before writing her desire.
		server.run(ALICE, "say Alice /tickets", "click Alice 0", "quit Alice");
		// After she rejoins, her chat is delivered as normal chat and no ticket file appears, so
		// the pending ticket was dropped on quit.
		assertTrue(server.run(ALICE, "say Alice hello").contains("Alice gets: <Alice> hello"));
		assertFalse(server.file("Tickets/Bugs/1.yml").exists());
	}

	@Test
	void newTicketAfterDeletionOverwritesNone() throws IOException {
		TestServer server = server();
		server.run(ALICE);
		server.run(ticket("Alice", 0, "A"));
		server.run(ticket("Alice", 0, "B"));
		server.run(ticket("Alice", 0, "C"));
		assertTrue(server.file("Tickets/Bugs/2.yml").delete());
		server.run(ticket("Alice", 0, "D"));
		HashSet<String> desires = new HashSet<String>();
		for (int id = 1; id <= 3; id++) {
			desires.add(server.ticket("Bugs", id).getString("Desire"));
		}
		// This passes only if D took the freed id 2: writing over 1 or 3 would lose A or C, and id
		// 4 is checked to be absent below.
		assertEquals(new HashSet<String>(Arrays.asList("A", "C", "D")), desires);
		assertFalse(server.file("Tickets/Bugs/4.yml").exists());
	}
}
