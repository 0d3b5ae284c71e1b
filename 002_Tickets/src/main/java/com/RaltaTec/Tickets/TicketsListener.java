package com.RaltaTec.Tickets;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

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

/**
 * Menus are told apart only by their titles: the category HUD leads to a chat prompt. The
 * Moderator Interface leads to "Tickets in <category>", and that leads to "Edit <category>/<id>".
 * These titles carry all the state passed between screens.
 */
public class TicketsListener implements Listener{
	
	Main main;
	
	public TicketsListener(Main mainclass){
		
		main = mainclass;
		
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event){
		
		if(event.getInventory().getTitle().equals(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("CategoryHUDTitle")))){
			
			//Category HUD
			
			event.setCancelled(true);
			
			String CategoryName = null;
			
			List<String> categories = main.getConfig().getStringList("Categories");
			boolean isAnCategory = false;
			
			
			//Back-Button
			
			if(event.getRawSlot() == 26 && event.getCurrentItem().getType() == Material.BARRIER){
				
				event.getWhoClicked().closeInventory();
				return;
				
			}
			
			//Back-Button
			

			
			
			
			for(int i = 0; i < categories.size(); i++){
				
				// Stops at the first category whose Item display name equals the clicked item's
				// name.
				if(!isAnCategory){
						
					File category = new File(main.getDataFolder() + File.separator + "Tickets" + File.separator + categories.get(i) + File.separator + "config.yml");
					FileConfiguration categoryConfig = YamlConfiguration.loadConfiguration(category);
					
					if(event.getCurrentItem().getItemMeta().getDisplayName().equals(categoryConfig.getItemStack("Item").getItemMeta().getDisplayName())){
						
						isAnCategory = true;
						CategoryName = categories.get(i);
						
					}
					
				}
				
			}
			
			if(isAnCategory){
				
				// Stored as "Add <name>"; onChat strips "Add " to get back the folder name.
				Main.playerAction.put((Player)event.getWhoClicked(), "Add " + CategoryName);
				
				event.getWhoClicked().closeInventory();
				event.getWhoClicked().sendMessage(ChatColor.RED + "Please write your desire in the chat.");
				
			}
			
		}
		
		if(event.getInventory().getTitle().equals(ChatColor.RED + "Moderator Interface")){
			
			event.setCancelled(true);
			
			List<String> categories = main.getConfig().getStringList("Categories");
			
			String CategoryName = null;

			boolean isAnCategory = false;
			
			for(int i = 0; i < categories.size(); i++){
				
				if(!isAnCategory){
						
					File category = new File(main.getDataFolder() + File.separator + "Tickets" + File.separator + categories.get(i) + File.separator + "config.yml");
					FileConfiguration categoryConfig = YamlConfiguration.loadConfiguration(category);
					
					if(event.getCurrentItem().getItemMeta().getDisplayName().equals(categoryConfig.getItemStack("Item").getItemMeta().getDisplayName())){
						
						isAnCategory = true;
						CategoryName = categories.get(i);
						
					}
					
				}
				
			}
			
			//Show list of all tickets in this category
			event.getWhoClicked().closeInventory();
			
			// This title is parsed in the next handler to recover the category name.
			Inventory ticketsHUD = Bukkit.createInventory(null, 27, ChatColor.RED + "Tickets in " + CategoryName);
			
			File[] categ = new File(main.getDataFolder() + File.separator + "Tickets" + File.separator + CategoryName).listFiles();
			
			List<File> tempCategs = new ArrayList<File>(Arrays.asList(categ));
			
			for(int i = 0; i < tempCategs.size(); i++){
				
				// The category's own config.yml sits beside the tickets and must not be listed as
				// one.
				if(tempCategs.get(i).equals(new File(main.getDataFolder() + File.separator + "Tickets" + File.separator + CategoryName + File.separator + "config.yml"))){
					
					tempCategs.remove(i);
					
				}
				
			}
			
			for(int i = 0; i < tempCategs.size(); i++){
				
				if(!tempCategs.get(i).getName().endsWith(".yml")){
					
					tempCategs.remove(i);
					
				}
				
				
			}
			
			
			for(int i = 0; i < tempCategs.size(); i++){
				
				File ticket = tempCategs.get(i);
				
				FileConfiguration ticketConfig = YamlConfiguration.loadConfiguration(ticket);
				
				String playerName = ticketConfig.getString("Player");
				String desire = ticketConfig.getString("Desire");
				String date = ticketConfig.getString("Date");
				String time = ticketConfig.getString("Time");
				boolean isClosed = ticketConfig.getBoolean("Closed");
				
				ItemStack ticketItem;
				
				if(!isClosed){
					
					// Damage 14 marks an open ticket and 5 a closed one. The edit menu uses the
					// same pair.
					ticketItem = new ItemStack(Material.WOOL, 1, (short) 14);
					
				}else{
					
					ticketItem = new ItemStack(Material.WOOL, 1, (short) 5);
					
				}
				
				ItemMeta ticketItemMeta = ticketItem.getItemMeta();
				
				ticketItemMeta.setDisplayName(playerName);
				
				List<String> lore = new ArrayList<String>();
				
				// The ID is the file name without .yml, so 3.yml gives "3". The next handler reads
				// it back from lore line 0.
				lore.add(ChatColor.GRAY + "ID: " + tempCategs.get(i).getName().replace(".yml", ""));
				
				
				lore.add(ChatColor.WHITE + date);
				lore.add(ChatColor.WHITE + time);
				
				ticketItemMeta.setLore(lore);
				
				ticketItem.setItemMeta(ticketItemMeta);
				
				// Ticket i goes into slot i of the 27.
				ticketsHUD.setItem(i, ticketItem);
				
			}
			
			event.getWhoClicked().openInventory(ticketsHUD);
			
		}
		
		if(event.getInventory().getTitle().startsWith(ChatColor.RED + "Tickets in ")){
			
			//Clicks on an ticket (Step 3)
			event.setCancelled(true);
			
			// "§cTickets in Bugs" becomes "§cBugs" after the replace, and stripColor then leaves
			// "Bugs".
			String CategoryName = ChatColor.stripColor(event.getInventory().getTitle().replace("Tickets in ", ""));
			
			ItemStack ticketItem = event.getCurrentItem();
			
			ItemMeta ticketItemMeta = ticketItem.getItemMeta();
			
			// Lore line 0 is "§7ID: 3", which ends up as "3".
			String ID = ticketItemMeta.getLore().get(0);
			ID = ID.replace("ID: ", "");
			
			ID = ChatColor.stripColor(ID);
			
			File ticket = new File(main.getDataFolder() + File.separator + "Tickets" + File.separator + CategoryName + File.separator + ID + ".yml");
			
			FileConfiguration ticketConfig = YamlConfiguration.loadConfiguration(ticket);
			
			//Open menu to close or answer the ticket (Step 4)
			
			Inventory ticketsMenu = Bukkit.createInventory(null, 9, ChatColor.RED + "Edit " +  CategoryName + "/" + ID);
			
			//1. Set the state
			
			ItemStack closeItem;
			ItemMeta closeItemMeta;
			
			if(ticketConfig.getBoolean("Closed")){
				
				//If it's closed -> So we need a item to open
				
				closeItem = new ItemStack(Material.WOOL, 1, (short) 5);
				closeItemMeta = closeItem.getItemMeta();
				closeItemMeta.setDisplayName(ChatColor.RED + "Open this ticket");
				
			}else{
				
				closeItem = new ItemStack(Material.WOOL, 1, (short) 14);
				closeItemMeta = closeItem.getItemMeta();
				closeItemMeta.setDisplayName(ChatColor.GREEN + "Close this ticket");
				
			}
			
			closeItem.setItemMeta(closeItemMeta);
			
			//2. Get the ticket desire message - Display it
			
			ItemStack ticketMessage = new ItemStack(Material.PAPER);
			ItemMeta ticketMessageMeta = ticketMessage.getItemMeta();
			
			List<String> lore = new ArrayList<String>();
			
			lore.add(ChatColor.WHITE + ticketConfig.getString("Desire"));
			
			ticketMessageMeta.setLore(lore);
			
			ticketMessage.setItemMeta(ticketMessageMeta);
			
			ticketsMenu.setItem(3, ticketMessage);
			ticketsMenu.setItem(4, closeItem);
			
			
			event.getWhoClicked().openInventory(ticketsMenu);
			
			
		}
		
		if(event.getInventory().getTitle().startsWith(ChatColor.RED + "Edit")){
			
			//In Edit ticket screen (Step 5)
			
			event.setCancelled(true);
			
			// "§cEdit Bugs/3" becomes "§cBugs/3". stripColor over the whole path then gives
			// Tickets/Bugs/3.yml.
			String path = event.getInventory().getTitle().replace("Edit ", "");
			
			File ticket = new File(ChatColor.stripColor(main.getDataFolder() + File.separator + "Tickets" + File.separator + path + ".yml"));
			
			FileConfiguration ticketConfig = YamlConfiguration.loadConfiguration(ticket);
			
			// Only slot 4, the state button, acts. The paper in slot 3 only shows the message.
			if(event.getRawSlot() == 4){
				
				boolean isClosed = ticketConfig.getBoolean("Closed");
				
				if(isClosed){
					
					//Set to open it
					ticketConfig.set("Closed", false);
					
					try {
						// The button is swapped only after the save succeeds, so the menu matches
						// what is on disk.
						ticketConfig.save(ticket);
						
						ItemStack closeItem  = new ItemStack(Material.WOOL, 1, (short) 14);
						ItemMeta closeItemMeta = closeItem.getItemMeta();
						
						closeItemMeta.setDisplayName(ChatColor.RED + "Close this ticket");
						
						closeItem.setItemMeta(closeItemMeta);
						
						event.getInventory().setItem(4, closeItem);
						
						Bukkit.broadcastMessage(Boolean.toString(isClosed));
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}else{
					
					//Set to closed
					ticketConfig.set("Closed", true);
					try {
						ticketConfig.save(ticket);
						
						ItemStack closeItem  = new ItemStack(Material.WOOL, 1, (short) 5);
						ItemMeta closeItemMeta = closeItem.getItemMeta();
						
						closeItemMeta.setDisplayName(ChatColor.RED + "Open this ticket");
						
						closeItem.setItemMeta(closeItemMeta);
						
						event.getInventory().setItem(4, closeItem);
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				
			}
			
			
		}
		
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent event){
		
		if(Main.playerAction.containsKey(event.getPlayer())){
			
			if(Main.playerAction.get(event.getPlayer()).startsWith("Add ")){
				
				// Cancelled so the ticket text is not broadcast to chat.
				event.setCancelled(true);
				
				String category = Main.playerAction.get(event.getPlayer()).replace("Add ", "");
				
				File[] categ = new File(main.getDataFolder() + File.separator + "Tickets" + File.separator + category).listFiles();
				
				List<File> tempCategs = new ArrayList<File>(Arrays.asList(categ));
				
				for(int i = 0; i < tempCategs.size(); i++){
					
					if(tempCategs.get(i).equals(new File(main.getDataFolder() + File.separator + "Tickets" + File.separator + category + File.separator + "config.yml"))){
						
						Bukkit.broadcastMessage("jaaaaa");
						tempCategs.remove(i);
						
					}
					
				}
				
				for(int i = 0; i < tempCategs.size(); i++){
					
					if(!tempCategs.get(i).getName().endsWith(".yml")){
						
						tempCategs.remove(i);
						
					}
					
					
				}
				
				for(File file : tempCategs){
					
					Bukkit.broadcastMessage(file.getPath());
					
				}
				
				//Renumber the existing tickets so the IDs have no gaps
				for(File file : tempCategs){
					
					for(int i = 1; i < tempCategs.size() + 1; i++){
						
						File newFile = new File(main.getDataFolder() + File.separator + "Tickets" + File.separator + category + File.separator + Integer.toString(i) + ".yml");
						
						if(!newFile.exists()){
							
							file.renameTo(newFile);
							
						}
						
					}
					
				}
				
				
				
				// The new ID is the number of existing ticket files plus one, so two tickets give
				// 3.yml.
				File newTicket = new File(main.getDataFolder() + File.separator + "Tickets" + File.separator + category + File.separator + Integer.toString(tempCategs.size() + 1) + ".yml");
				// Loaded before the file exists, so the config starts empty and the fields below
				// are the whole ticket.
				FileConfiguration newTicketConfig = YamlConfiguration.loadConfiguration(newTicket);
				
				try {
					newTicket.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
				newTicketConfig.set("Player", event.getPlayer().getName());
				newTicketConfig.set("Desire", event.getMessage());
				
				// Date and time are stored as separate strings in the server's default time zone.
				String date = new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());
				String time = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
				
				newTicketConfig.set("Date", date);
				newTicketConfig.set("Time", time);
				
				newTicketConfig.set("Closed", false);
				
				try {
					newTicketConfig.save(newTicket);
				} catch (IOException e) {
					// ignored
				}
				
				event.getPlayer().sendMessage(ChatColor.RED + "Thanks for your comment. Our team will handle your desire as fast as we can.");
				
				
				
				// Removed only after the ticket is written, so the prompt covers exactly one
				// message.
				Main.playerAction.remove(event.getPlayer());
				
				
			}
			
		}
		
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent event){
		
		// Drops any pending prompt so a player who left is not kept as a map key.
		Main.playerAction.remove(event.getPlayer());
		
	}

}
