package com.RaltaTec.Tickets;

import java.io.File;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Builds and opens a 27-slot inventory titled "Moderator Interface". TicketsListener recognises
 * clicks only by that exact title, so both places must change together.
 */
public class AdminInterface {
	
	Main main;
	
	public AdminInterface(Player player, Main mainclass){
		
		main = mainclass;
		
		Inventory categoryHUD = Bukkit.createInventory(null, 27, ChatColor.RED + "Moderator Interface");



		
		// Slot i shows the Item of category i in the Categories list. Clicks are matched back by
		// display name, not by slot.
		for(int i = 0; i < main.getConfig().getStringList("Categories").size(); i++){
			
			File categoryConfigFile = new File(main.getDataFolder() + File.separator + "Tickets" + File.separator + main.getConfig().getStringList("Categories").get(i) + File.separator + "config.yml");
			FileConfiguration categoryConfig = YamlConfiguration.loadConfiguration(categoryConfigFile);
			
			categoryHUD.setItem(i, categoryConfig.getItemStack("Item"));
			
		}
		
		player.openInventory(categoryHUD);
		
	}
	
	private boolean isModerator(Player player){
		
		if(player.hasPermission("frosttickets.moderator") && !player.hasPermission("frosttickets.admin")){
			
			return true;
			
		}else{
			
			return false;
			
		}
		
	}
	
	private boolean isAdmin(Player player){
		
		if(player.hasPermission("frosttickets.admin")){
			
			return true;
			
		}else{
			
			return false;
			
		}
		
	}

}
