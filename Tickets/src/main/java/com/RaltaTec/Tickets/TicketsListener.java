/*
 * Runs a chest-menu ticket system that stores each ticket as a numbered YAML file under
 * Tickets/<category>/ in the plugin data folder. Inventory clicks are routed by the open menu's
 * title, and menus carry the state they need (category, ID, relative path) in their titles and
 * item lore, which later clicks parse back into file paths. Picking a category, or the arranger
 * slot in the edit menu, stores a pending action string in Main.playerAction; the player's next
 * chat line completes it in onChat. Titles, lore order and slot numbers must stay in step between
 * the menu builders and onInventoryClick.
 */
package com.RaltaTec.Tickets;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Handles click, chat and quit events; it is built with the plugin instance so it can reach the
 * config and the data folder.
 */
public class TicketsListener implements Listener{
	/**
	 * Plugin instance that supplies the category list, the category menu title and the root folder
	 * for every ticket path.
	 */
	Main main;

	public TicketsListener (Main mainclass){
		this.main = mainclass;
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e){

		//CategoryHUD
		if(e.getInventory().getTitle().equals(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("CategoryHUDTitle")))){
			// Clicks on empty slots leave the event uncancelled and stop here.
			if(e.getCurrentItem()==null){
				return;
			}
			else if(e.getCurrentItem().getType()==Material.AIR){
				return;
			}
			else{
				// Cancelling keeps the clicked item in the menu; raw slots under 27 are treated as
				// the menu's own slots, and higher ones belong to the player's inventory.
				e.setCancelled(true);
				if(e.getRawSlot()<27){


					String CategoryName = null;
					List<String> categories = main.getConfig().getStringList("Categories");
					boolean isAnCategory = false;
					if(e.getRawSlot()==26 && e.getCurrentItem().getType()==Material.BARRIER){
						e.getWhoClicked().closeInventory();
						return;
					}
					else if(e.getRawSlot()==25 && e.getCurrentItem().getType()==Material.SKULL_ITEM){
						List<String> categoryList = main.getConfig().getStringList("Categories");
						List<File> allTicketsFromPlayer = new ArrayList();
						File categoryFolder;
						File[] tickets;

						for(int i = 0; i <categoryList.size(); i++){
							categoryFolder = new File(main.getDataFolder()+File.separator+"Tickets"+File.separator+categoryList.get(i));
							tickets = categoryFolder.listFiles();

							// Only .yml files are examined; a file counts as the player's when its
							// Player value equals the clicker's name.
							List<File> ticketsList = new ArrayList(Arrays.asList(tickets));
							List<File> ticketsListYML = new ArrayList();
							for(int j = 0; j<ticketsList.size();j++){
								if(ticketsList.get(j).getName().endsWith(".yml")){
									ticketsListYML.add(ticketsList.get(j));
								}
							}
							FileConfiguration ticketYML;

							for(int j = 0; j<ticketsListYML.size(); j++){
								ticketYML = YamlConfiguration.loadConfiguration(ticketsListYML.get(j));
								// The isSet check skips files with no Player key before the equals
								// call.
								if(ticketYML.isSet("Player")){
									if(ticketYML.getString("Player").equals(e.getWhoClicked().getName())){
										allTicketsFromPlayer.add(ticketsListYML.get(j));
									}
								}
							}
						}
						int size;
						// The personal menu has 27 slots, so 30 matching tickets would show only
						// the first 27, in the order the folders were listed.
						if(allTicketsFromPlayer.size()>27){
							size = 27;
						}else{
							size = allTicketsFromPlayer.size();
						}
						allMyTicketsHUD((Player) e.getWhoClicked(),size,allTicketsFromPlayer);
					}
					else{
						// Finds the category whose config.yml Item has the same display name as
						// the clicked item; the flag stops further matches, so with duplicate
						// names the category listed first wins.
						for(int i = 0; i<categories.size();i++){
							if(!isAnCategory){
								File category = new File(main.getDataFolder()+File.separator+"Tickets"+File.separator+categories.get(i)+File.separator+"config.yml");
								FileConfiguration categoryConfig = YamlConfiguration.loadConfiguration(category);
								if(Objects.equals(e.getCurrentItem().getItemMeta().getDisplayName(), categoryConfig.getItemStack("Item").getItemMeta().getDisplayName())){
									isAnCategory = true;
									CategoryName = categories.get(i);
								}
							}

						}
						// Only a matched category arms the chat prompt; the text "Add <category>"
						// is parsed back in onChat.
						if(isAnCategory){
							Main.playerAction.put(((Player) e.getWhoClicked()),"Add "+CategoryName);
							e.getWhoClicked().closeInventory();
							e.getWhoClicked().sendMessage(ChatColor.RED+"Please write your desire in the chat.");
						}
					}
				}
			}
		}

		//Moderator Interface
		if(e.getInventory().getTitle().equals(ChatColor.RED+"Moderator Interface")){
			if(e.getCurrentItem()==null){
				return;
			}
			else if(e.getCurrentItem().getType()==Material.AIR){
				return;
			}
			else{
				e.setCancelled(true);
				if(e.getRawSlot()<27){
					// Uses the same display-name lookup as the category menu, then opens that
					// category's ticket list.
					List<String> categories = main.getConfig().getStringList("Categories");
					String CategoryName = null;
					boolean isAnCategory = false;

					for(int i = 0; i<categories.size();i++){
						if(!isAnCategory){
							File category = new File(main.getDataFolder()+File.separator+"Tickets"+File.separator+categories.get(i)+File.separator+"config.yml");
							FileConfiguration categoryConfig = YamlConfiguration.loadConfiguration(category);
							if(Objects.equals(e.getCurrentItem().getItemMeta().getDisplayName(), categoryConfig.getItemStack("Item").getItemMeta().getDisplayName())){
								isAnCategory = true;
								CategoryName = categories.get(i);
							}
						}
					}
					e.getWhoClicked().closeInventory();
					ticketsInHUD((Player)e.getWhoClicked(), CategoryName);
					
				}
			}
		}
			//Tickets in 
		if(e.getInventory().getTitle().startsWith(ChatColor.RED+"Tickets in ")){
			if(e.getCurrentItem()==null){
				return;
			}
			else if(e.getCurrentItem().getType()==Material.AIR){
				return;
			}
			else{
				e.setCancelled(true);

				if(e.getRawSlot()<27){
					// The title "Tickets in <category>" loses its label here, and stripColor then
					// removes the leading colour code, leaving the folder name.
					String CategoryName = ChatColor.stripColor(e.getInventory().getTitle().replace("Tickets in ", ""));
					ItemStack ticketItem = e.getCurrentItem();
					ItemMeta ticketItemMeta = ticketItem.getItemMeta();
					String ID = ticketItemMeta.getLore().get(0);
					ID = ID.replace("ID: ", "");
					ID = ChatColor.stripColor(ID);

					File ticket = new File(main.getDataFolder()+File.separator+"Tickets"+File.separator+CategoryName+File.separator+ID+".yml");
					FileConfiguration ticketConfig = YamlConfiguration.loadConfiguration(ticket);
					editMenuHUD((Player)e.getWhoClicked(), CategoryName, ID, ticketConfig);

				}
			}
		}
		// Edit		
		if(e.getInventory().getTitle().startsWith(ChatColor.RED+"Edit")){
			if(e.getCurrentItem()==null){
				return;
			}
			else if(e.getCurrentItem().getType()==Material.AIR){
				return;
			}
			else{
				e.setCancelled(true);
				if(e.getRawSlot()<9){
					// The title is "Edit <category>/<id>" from editMenuHUD; after removing the
					// label, the red colour code is still at the front, which is why the whole
					// path is stripped on the next line.
					String path = e.getInventory().getTitle().replace("Edit ", "");
					File ticket = new File(ChatColor.stripColor(main.getDataFolder()+File.separator+"Tickets"+File.separator+path+".yml"));
					FileConfiguration ticketConfig = YamlConfiguration.loadConfiguration(ticket);
					// Slot 4 flips Closed and saves, then redraws the slot with the same two
					// variants editMenuHUD uses: data value 14 "Close this ticket" while open, 5
					// "Open this ticket" once closed.
					if(e.getRawSlot() == 4){
						boolean isClosed = ticketConfig.getBoolean("Closed");
						if(isClosed){
							ticketConfig.set("Closed",false);
							try {
								ticketConfig.save(ticket);
								ItemStack closeItem = new ItemStack(Material.WOOL,1,(short) 14);
								ItemMeta closeItemMeta = closeItem.getItemMeta();
								closeItemMeta.setDisplayName(ChatColor.GREEN+"Close this ticket");
								closeItem.setItemMeta(closeItemMeta);
								e.getInventory().setItem(4, closeItem);
							} catch (IOException e1) {
								e1.printStackTrace();
							}

						}else{
							ticketConfig.set("Closed",true);
							try {
								ticketConfig.save(ticket);
								ItemStack closeItem = new ItemStack(Material.WOOL,1,(short) 5);
								ItemMeta closeItemMeta = closeItem.getItemMeta();
								closeItemMeta.setDisplayName(ChatColor.RED+"Open this ticket");
								closeItem.setItemMeta(closeItemMeta);
								e.getInventory().setItem(4, closeItem);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
					else if(e.getRawSlot() == 5){
						// Both branches store the same "Arranger <category>/<id>" string; onChat
						// turns it back into the ticket file path.
						if(Main.playerAction.containsKey(e.getWhoClicked())){
							Main.playerAction.replace(((Player) e.getWhoClicked()),"Arranger "+ChatColor.stripColor(path));
							e.getWhoClicked().sendMessage(ChatColor.GREEN+"Tab the name of the new arranger in the chat.");
							e.getWhoClicked().closeInventory();

						}else{
							Main.playerAction.put(((Player) e.getWhoClicked()),"Arranger "+ChatColor.stripColor(path));
							e.getWhoClicked().sendMessage(ChatColor.GREEN+"Tab the name of the new arranger in the chat.");
							e.getWhoClicked().closeInventory();
						}
					}
					else if(e.getRawSlot() == 6){
						// Slot 6 is only filled for holders of the admin permission; otherwise the
						// click hits air and returns earlier.
						deleteMenuHUD((Player)e.getWhoClicked(), path);
					}
				}
			}
		}
		//All my tickets
		if(e.getInventory().getTitle().startsWith(ChatColor.BLUE+"All my tickets")){
			if(e.getCurrentItem()==null){
				return;
			}
			else if(e.getCurrentItem().getType()==Material.AIR){
				return;
			}
			else{
				e.setCancelled(true);
				if(e.getRawSlot()<27){
					ItemStack ticketItem = e.getCurrentItem();
					// allMyTicketsHUD writes lore index 3 as "Category: <name>" and index 0 as
					// "ID: <n>", so these positions must match that builder.
					String CategoryName = ticketItem.getItemMeta().getLore().get(3);
					CategoryName = CategoryName.replaceFirst("Category: ","");
					CategoryName = ChatColor.stripColor(CategoryName);

					String ID = ticketItem.getItemMeta().getLore().get(0);
					ID = ID.replaceFirst("ID: ", "");
					ID = ChatColor.stripColor(ID);

					playerTicketOverviewHUD((Player)e.getWhoClicked(), CategoryName, ID);
				}
			}
		}
		//Ticket <ID> in <Category>
		if(e.getInventory().getTitle().startsWith(ChatColor.RED+"Ticket")){
			if(e.getCurrentItem()==null){
				return;
			}
			else if(e.getCurrentItem().getType()==Material.AIR){
				return;
			}
			else{
				e.setCancelled(true);
				// The title "Ticket <id> in <category>" is stripped, loses "Ticket ", and is split
				// on " in "; for "Ticket 3 in Bugs" that gives ["3", "Bugs"] and the path
				// Tickets/Bugs/3.yml.
				String title = e.getInventory().getTitle();
				String path = ChatColor.stripColor(title);
				path = path.replaceFirst("Ticket ", "");
				String[] cutted = path.split(" in ");
				List<String> cuttedList = new ArrayList(Arrays.asList(cutted));
				path = main.getDataFolder()+File.separator+"Tickets"+File.separator+cuttedList.get(1)+File.separator+cuttedList.get(0)+".yml";
				// Slot 5 can only close a ticket: it reacts to the red "Open" item, and a closed
				// ticket's item is named "Closed", so nothing happens then.
				if(e.getRawSlot()==5){
					if(e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.RED+"Open")){
						ItemStack closeItem = new ItemStack(Material.WOOL,1,(short) 5);
						ItemMeta closeItemMeta = closeItem.getItemMeta();
						closeItemMeta.setDisplayName(ChatColor.GREEN+"Closed");
						closeItem.setItemMeta(closeItemMeta);

						File file = new File(path);
						FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
						fileConfig.set("Closed", true);
						try {
							fileConfig.save(file);
							e.getInventory().setItem(5, closeItem);
						} catch (IOException e1) {
							e.getWhoClicked().sendMessage("An error occured");
						}
					}
				}else if(e.getRawSlot()==6){
					// The absolute path is cut back to "<category>/<id>" because deleteMenuHUD
					// puts it into the confirmation title.
					if(e.getCurrentItem().getType()==Material.BARRIER){
						String simplePath = path.replace(main.getDataFolder()+File.separator+"Tickets"+File.separator, "");
						simplePath = simplePath.replace(".yml", "");
						deleteMenuHUD((Player)e.getWhoClicked(), simplePath);
					}
				}
			}
		}
		//Delete
		if(e.getInventory().getTitle().startsWith(ChatColor.RED+"Delete ")){
			if(e.getCurrentItem()==null){
				return;
			}
			else if(e.getCurrentItem().getType()==Material.AIR){
				return;
			}
			else{
				e.setCancelled(true);
				if(e.getRawSlot()==3 && e.getCurrentItem().getType()==Material.EMERALD_BLOCK){
					// The title "Delete <category>/<id>?" is turned back into a file path by
					// removing the label, colour codes and the question mark, then appending .yml.
					String path = e.getInventory().getTitle().replaceFirst("Delete ","");
					path = ChatColor.stripColor(path);
					path = path.replace("?","");
					path = path+".yml";
					path = main.getDataFolder()+File.separator+"Tickets"+File.separator+path;
					File file = new File(path);
					// delete() returns false when the file could not be removed, which is reported
					// to the player.
					if(file.delete()){
						e.getWhoClicked().sendMessage(ChatColor.GREEN+"Sucessfully deleted this ticket!");
					}else{
						e.getWhoClicked().sendMessage("An error occured");
					}
					e.getWhoClicked().closeInventory();
				}
				else if(e.getRawSlot()==5 && e.getCurrentItem().getType()==Material.REDSTONE_BLOCK){
					e.getWhoClicked().closeInventory();
				}
			}
		}
	}
	@EventHandler
	public synchronized void onChat(AsyncPlayerChatEvent e){
		if(Main.playerAction.containsKey(e.getPlayer())){
			if(Main.playerAction.get(e.getPlayer()).startsWith("Add ")){
				// Cancelling keeps the ticket text out of public chat.
				e.setCancelled(true);
				String category = Main.playerAction.get(e.getPlayer()).replace("Add ", "");
				File[] categoryFiles = new File(main.getDataFolder()+File.separator+"Tickets"+File.separator+category).listFiles();

				List<File> tickets = new ArrayList(Arrays.asList(categoryFiles));

				// The category's own config.yml is dropped so it is neither renumbered nor counted
				// as a ticket.
				for(int i = 0; i < tickets.size(); i++){
					if(tickets.get(i).equals(new File(main.getDataFolder()+File.separator+"Tickets"+File.separator+category+File.separator+"config.yml"))){
						tickets.remove(i);
					}
				}

				for(int i = 0; i < tickets.size();i++){
					if(!tickets.get(i).getName().endsWith(".yml")){
						// Decrementing i keeps the index on the element that shifted into the
						// removed position.
						tickets.remove(i--);
					}
				}

				// Renumbers tickets to fill gaps: each file takes the first name from 1.yml to
				// N.yml that is free, unless it already has a name it reaches first. Example with
				// 1.yml and 3.yml (N=2): 1.yml keeps its name, and 3.yml finds 1 taken and 2 free,
				// so it becomes 2.yml.
				for(File file: tickets){
					for(int i = 1; i < tickets.size()+1; i++){
						File newFile = new File(main.getDataFolder()+File.separator+"Tickets"+File.separator+category+File.separator+Integer.toString(i)+".yml");
						if(newFile.equals(file)){
							break;
						}
						if(!newFile.exists()){
							file.renameTo(newFile);
							break;
						}
					}
				}

				// After compaction, names 1..N are in use, so the new ticket gets N+1; with two
				// existing tickets it becomes 3.yml.
				File newTicket = new File(main.getDataFolder()+File.separator+"Tickets"+File.separator+category+File.separator+Integer.toString(tickets.size()+1)+".yml");
				FileConfiguration newTicketConfig = YamlConfiguration.loadConfiguration(newTicket);
				try {
					newTicket.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// These keys are what the menus read; "Not decided yet" is the sentinel that
				// editMenuHUD, ticketsInHUD, allMyTicketsHUD and playerTicketOverviewHUD test to
				// show an unassigned arranger.
				newTicketConfig.set("Player",e.getPlayer().getName());
				newTicketConfig.set("Desire", e.getMessage());

				DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
				DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
				String date = dateFormat.format(Calendar.getInstance().getTime());
				String time = timeFormat.format(Calendar.getInstance().getTime());


				newTicketConfig.set("Date", date);
				newTicketConfig.set("Time", time);
				newTicketConfig.set("Closed", false);
				newTicketConfig.set("Arranger", "Not decided yet");
				try {
					newTicketConfig.save(newTicket);
					e.getPlayer().sendMessage(ChatColor.RED+"Thanks for your comment. Our team will handle your desire as fast as we can.");
				} catch (IOException e1) {
					e.getPlayer().sendMessage("An error occured");
				}
				// The pending action is cleared even when saving failed, so the next message is
				// ordinary chat again.
				Main.playerAction.remove(e.getPlayer());
			}
			else if(Main.playerAction.get(e.getPlayer()).startsWith("Arranger ")){
				e.setCancelled(true);
				String path = Main.playerAction.get(e.getPlayer());
				path = path.replaceFirst("Arranger ", "");
				// The stored "<category>/<id>" becomes the file path, and the category and ID are
				// taken back from its parent folder and its file name.
				path = main.getDataFolder()+File.separator+"Tickets"+File.separator+path+".yml";
				File file = new File(path);
				String CategoryName = file.getParent();
				CategoryName = CategoryName.replace(main.getDataFolder()+File.separator+"Tickets"+File.separator,"");
				String ID = file.getName();
				ID = ID.replace(".yml","");
				FileConfiguration ticketConfig = YamlConfiguration.loadConfiguration(file);
				// The chat text is stored as is; the menus also use it as the arranger skull's
				// owner name.
				ticketConfig.set("Arranger", e.getMessage());
				try {
					ticketConfig.save(file);
				} catch (IOException e1) {
					e.getPlayer().sendMessage("An error occured");
				}
				Main.playerAction.remove(e.getPlayer());
				// Copies into effectively final locals so the lambda can capture them.
				String category = CategoryName, ticketID = ID;
				// Opening an inventory is scheduled as a task on the server's main thread instead
				// of being done from the chat thread; the edit menu is rebuilt from the in-memory
				// config that already holds the new arranger.
				Bukkit.getScheduler().runTask(main, () -> editMenuHUD(e.getPlayer(), category, ticketID, ticketConfig));
			}
		}
	}
	public void deleteMenuHUD(Player player, String path){
		// Removes the data-folder prefix in case an absolute path is passed, so the title holds
		// only "<category>/<id>", which the Delete block later turns back into a path.
		String title = path.replace(main.getDataFolder()+File.separator+"Tickets"+File.separator, "");
		Inventory deleteMenu = Bukkit.createInventory(null, 9, ChatColor.RED+"Delete "+title+"?");
		ItemStack yes = new ItemStack(Material.EMERALD_BLOCK);
		ItemMeta yesMeta = yes.getItemMeta();
		yesMeta.setDisplayName(ChatColor.GREEN+"Yes");
		yes.setItemMeta(yesMeta);

		ItemStack no = new ItemStack(Material.REDSTONE_BLOCK);
		ItemMeta noMeta = no.getItemMeta();
		noMeta.setDisplayName(ChatColor.RED+"No");
		no.setItemMeta(noMeta);

		// Yes in slot 3 and No in slot 5 must match the slots the Delete block checks.
		deleteMenu.setItem(3, yes);
		deleteMenu.setItem(5, no);

		player.openInventory(deleteMenu);

	}
	public void editMenuHUD(Player player, String CategoryName, String ID, FileConfiguration ticketConfig){
		ItemStack closeItem;
		ItemMeta closeItemMeta;

		// This title format is the one the Edit block parses into a file path.
		Inventory ticketsMenu = Bukkit.createInventory(null, 9, ChatColor.RED+"Edit "+CategoryName+"/"+ID);


		// The closed state picks which toggle item is shown; slot 4 clicks swap between the same
		// two variants.
		if(ticketConfig.getBoolean("Closed")){
			closeItem = new ItemStack(Material.WOOL,1,(short) 5);
			closeItemMeta = closeItem.getItemMeta();
			closeItemMeta.setDisplayName(ChatColor.RED+"Open this ticket");
		}else{
			closeItem = new ItemStack(Material.WOOL,1,(short) 14);
			closeItemMeta = closeItem.getItemMeta();
			closeItemMeta.setDisplayName(ChatColor.GREEN+"Close this ticket");
		}
		closeItem.setItemMeta(closeItemMeta);



		ItemStack ticketMessage = new ItemStack(Material.PAPER);
		ItemMeta ticketMessageMeta = ticketMessage.getItemMeta();
		ticketMessageMeta.setDisplayName(ChatColor.WHITE+"Desire");
		List<String> lore = new ArrayList();
		lore.add(ChatColor.WHITE+ticketConfig.getString("Desire"));
		ticketMessageMeta.setLore(lore);
		ticketMessage.setItemMeta(ticketMessageMeta);

		ItemStack ticketArranger = new ItemStack(Material.SKULL_ITEM);
		ticketArranger.setDurability((short)3);
		SkullMeta ticketArrangerMeta = (SkullMeta) ticketArranger.getItemMeta();
		String arranger = ticketConfig.getString("Arranger");

		// An unassigned ticket shows a fixed placeholder skull; otherwise the skull owner is the
		// arranger name with its colour code removed.
		if(arranger.equals("Not decided yet")){
			arranger = ChatColor.RED+arranger;
			ticketArrangerMeta.setOwner("MHF_Question");
		}
		else{
			arranger = ChatColor.GREEN+arranger;
			ticketArrangerMeta.setOwner(ChatColor.stripColor(arranger));

		}
		ticketArrangerMeta.setDisplayName(arranger);
		List<String> arrangerLore = new ArrayList();
		ticketArrangerMeta.setLore(arrangerLore);
		ticketArranger.setItemMeta(ticketArrangerMeta);


		ItemStack ticketDeleter = new ItemStack(Material.BARRIER);
		ItemMeta ticketDeleterMeta = ticketDeleter.getItemMeta();
		ticketDeleterMeta.setDisplayName(ChatColor.DARK_RED+"Delete this ticket");
		ticketDeleter.setItemMeta(ticketDeleterMeta);



		// Slots 3 to 6 are the positions the Edit click handler reacts to; only 4, 5 and 6 trigger
		// actions.
		ticketsMenu.setItem(3, ticketMessage);
		ticketsMenu.setItem(4, closeItem);
		ticketsMenu.setItem(5, ticketArranger);
		if(player.hasPermission("frosttickets.admin")){
			ticketsMenu.setItem(6,ticketDeleter);
		}

		player.openInventory(ticketsMenu);

	}
	public void ticketsInHUD(Player player, String CategoryName){
		Inventory ticketsHUD = Bukkit.createInventory(null, 27, ChatColor.RED+"Tickets in "+CategoryName);
		File[] categoryFiles = new File(main.getDataFolder()+File.separator+"Tickets"+File.separator+CategoryName).listFiles();

		List<File> tickets = new ArrayList(Arrays.asList(categoryFiles));

		for(int i = 0; i < tickets.size(); i++){
			if(tickets.get(i).equals(new File(main.getDataFolder()+File.separator+"Tickets"+File.separator+CategoryName+File.separator+"config.yml"))){
				tickets.remove(i);
			}
		}

		// Same filtering as in onChat: config.yml and files that are not .yml are removed,
		// decrementing i after each removal.
		for(int i = 0; i < tickets.size();i++){
			if(!tickets.get(i).getName().endsWith(".yml")){
				tickets.remove(i--);
			}
		}


		for(int i = 0; i <tickets.size() && i < 27; i++){
			File ticket = tickets.get(i);
			FileConfiguration ticketConfig = YamlConfiguration.loadConfiguration(ticket);
			String playerName = ticketConfig.getString("Player");
			String date = ticketConfig.getString("Date");
			String time = ticketConfig.getString("Time");
			boolean isClosed = ticketConfig.getBoolean("Closed");
			String arranger = ticketConfig.getString("Arranger");
			if(arranger.equals("Not decided yet")){
				arranger = ChatColor.RED+arranger;
			}else{
				arranger = ChatColor.GREEN+arranger;
			}


			ItemStack ticketItem;
			// Data value 14 marks an open ticket and 5 a closed one, the same mapping the other
			// menus use.
			if(!isClosed){
				ticketItem = new ItemStack(Material.WOOL,1,(short) 14);
			}
			else{
				ticketItem = new ItemStack(Material.WOOL,1,(short) 5);
			}

			ItemMeta ticketItemMeta = ticketItem.getItemMeta();
			ticketItemMeta.setDisplayName(playerName);
			List<String> lore = new ArrayList();
			lore.add(ChatColor.GRAY+"ID: "+tickets.get(i).getName().replace(".yml",""));
			lore.add(ChatColor.WHITE+date);
			lore.add(ChatColor.WHITE+time);
			lore.add(ChatColor.WHITE+"Arranger: "+arranger);
			ticketItemMeta.setLore(lore);

			ticketItem.setItemMeta(ticketItemMeta);

			ticketsHUD.setItem(i, ticketItem);
		}
		player.openInventory(ticketsHUD);
	}
	/**
	 * Shows the given ticket files in slots 0 to maxSize-1; the caller limits maxSize to both the
	 * list size and 27.
	 */
	public void allMyTicketsHUD(Player player, int maxSize, List<File> allTicketsFromPlayer){
		Inventory allMyTickets = Bukkit.createInventory(null, 27, ChatColor.BLUE+"All my tickets");

		for(int i = 0; i<maxSize; i++){
			FileConfiguration ticketYML = YamlConfiguration.loadConfiguration(allTicketsFromPlayer.get(i));
			String playerName = ticketYML.getString("Player");
			String date = ticketYML.getString("Date");
			String time = ticketYML.getString("Time");
			String arranger = ticketYML.getString("Arranger");
			boolean isClosed = ticketYML.getBoolean("Closed");

			ItemStack ticketItem;
			if(!isClosed){
				ticketItem = new ItemStack(Material.WOOL,1,(short) 14);
			}
			else{
				ticketItem = new ItemStack(Material.WOOL,1,(short) 5);
			}
			ItemMeta ticketItemMeta = ticketItem.getItemMeta();
			ticketItemMeta.setDisplayName(playerName);
			List<String> lore = new ArrayList();
			lore.add(ChatColor.GRAY+"ID: "+allTicketsFromPlayer.get(i).getName().replace(".yml",""));
			lore.add(ChatColor.WHITE+date);
			lore.add(ChatColor.WHITE+time);
			String category = allTicketsFromPlayer.get(i).getParent();
			category = category.replace(main.getDataFolder()+File.separator+"Tickets"+File.separator,"");
			lore.add(ChatColor.WHITE+"Category: "+category);
			if(arranger.equals("Not decided yet")){
				lore.add(ChatColor.RED+arranger);
			}else{
				lore.add(ChatColor.GREEN+arranger);
			}

			ticketItemMeta.setLore(lore);
			ticketItem.setItemMeta(ticketItemMeta);
			allMyTickets.setItem(i, ticketItem);
		}
		player.openInventory(allMyTickets);
	}
	/**
	 * Builds the player's view of one ticket; its title "Ticket <id> in <category>" is what the
	 * click handler splits back into a path.
	 */
	public void playerTicketOverviewHUD(Player player, String CategoryName, String ID){
		File file = new File(main.getDataFolder()+File.separator+"Tickets"+File.separator+CategoryName+File.separator+ID+".yml");
		FileConfiguration ticketConfig = YamlConfiguration.loadConfiguration(file);


		Inventory ticketOverview = Bukkit.createInventory(null, 9, ChatColor.RED+"Ticket "+ID+" in "+CategoryName);

		ItemStack desire = new ItemStack(Material.PAPER);

		ItemMeta desireMeta = desire.getItemMeta();
		desireMeta.setDisplayName(ChatColor.GREEN+"Desire");
		List<String> lore = new ArrayList();
		lore.add(ChatColor.WHITE+ticketConfig.getString("Desire"));

		desireMeta.setLore(lore);
		desire.setItemMeta(desireMeta);

		ItemStack ticketArranger = new ItemStack(Material.SKULL_ITEM);
		ticketArranger.setDurability((short)3);
		SkullMeta ticketArrangerMeta = (SkullMeta) ticketArranger.getItemMeta();
		String arranger = ticketConfig.getString("Arranger");

		if(arranger.equals("Not decided yet")){
			arranger = ChatColor.RED+arranger;
			ticketArrangerMeta.setOwner("MHF_Question");
			ticketArrangerMeta.setDisplayName(ChatColor.RED+arranger);
		}
		else{
			arranger = ChatColor.GREEN+arranger;
			ticketArrangerMeta.setOwner(ChatColor.stripColor(arranger));
			ticketArrangerMeta.setDisplayName(ChatColor.GREEN+arranger);

		}
		ticketArranger.setItemMeta(ticketArrangerMeta);


		boolean isClosed = ticketConfig.getBoolean("Closed");

		ItemStack closeItem;
		// The names "Closed" and "Open" matter: the click handler only acts on slot 5 when the
		// name is red "Open".
		if(isClosed){
			closeItem = new ItemStack(Material.WOOL,1,(short) 5);
			ItemMeta closeItemMeta = closeItem.getItemMeta();
			closeItemMeta.setDisplayName(ChatColor.GREEN+"Closed");
			closeItem.setItemMeta(closeItemMeta);
		}
		else{
			closeItem = new ItemStack(Material.WOOL,1,(short) 14);
			ItemMeta closeItemMeta = closeItem.getItemMeta();
			closeItemMeta.setDisplayName(ChatColor.RED+"Open");
			List<String> closeLore = new ArrayList();
			closeLore.add(ChatColor.GREEN+"Close this ticket");
			closeItemMeta.setLore(closeLore);
			closeItem.setItemMeta(closeItemMeta);
		}

		ItemStack ticketDeleter = new ItemStack(Material.BARRIER);
		ItemMeta ticketDeleterMeta = ticketDeleter.getItemMeta();
		ticketDeleterMeta.setDisplayName(ChatColor.DARK_RED+"Delete this ticket");
		ticketDeleter.setItemMeta(ticketDeleterMeta);


		// The layout differs from the edit menu: here the arranger skull is in slot 4 and the
		// close item in slot 5.
		ticketOverview.setItem(3, desire);
		ticketOverview.setItem(4, ticketArranger);
		ticketOverview.setItem(5, closeItem);
		// The delete barrier only appears with the delete-own permission; without it, slot 6 stays
		// empty.
		if(player.hasPermission("frosttickets.deleteown")){
			ticketOverview.setItem(6,ticketDeleter);
		}

		player.openInventory(ticketOverview);
	}
	@EventHandler
	public void onQuit(PlayerQuitEvent e){
		Main.playerAction.remove(e.getPlayer());

	}
}
