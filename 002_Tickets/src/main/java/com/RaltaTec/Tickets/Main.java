package com.RaltaTec.Tickets;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Category folders live under Tickets, one per entry in the Categories list. Each folder holds a
 * config.yml with the category's Item, plus one numbered .yml file per ticket.
 */
public class Main extends JavaPlugin{
	
	/**
	 * Holds "Add <category>" while a player's next chat line is waiting to become a ticket. It is
	 * cleared on enable and disable, and an entry is removed on quit or once that ticket is saved.
	 */
	public static Map<Player, String> playerAction = new HashMap<Player, String>();
	
	public static String prefix = "[MyPlugin] ";
	
    public static int resource = 22885; // Insert the id of the resource here
	
	public void onEnable(){
		
		File configFile = new File(getDataFolder() + "/config.yml");
		
		// setupConfig must run first, because it creates the Tickets folder that updateCategories
		// and createCategoryConfigs list.
		setupConfig();
		updateCategories();
		createCategoryConfigs();
		
		getServer().getPluginManager().registerEvents(new TicketsListener(this), this);
		playerAction.clear();
		
	}
	
	public void onDisable(){
		
		playerAction.clear();
		
	}
	
	/**
	 * Moderators and admins get the subcommands, and an unknown subcommand does nothing. Players
	 * with only frosttickets.player always get the category HUD, whatever the arguments. This
	 * method always returns true, so the usage text from plugin.yml is never shown.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		
		//Tickets Command
		if(label.equalsIgnoreCase("tickets")){
			
			if(sender instanceof Player){
				
				
				Player player = (Player) sender;
				
				if(player.hasPermission("frosttickets.moderator") || player.hasPermission("frosttickets.admin")){
					
					if(args.length == 1 && args[0].equalsIgnoreCase("check")){
						
						//Check command: does nothing yet
						
					}else if(args.length == 1 && args[0].equalsIgnoreCase("updatecategories")){
						
						//Reload categories
						updateCategories();
						
					}else if(args.length == 1 && args[0].equalsIgnoreCase("playerhud")){
						
						categoryHud(player);
						
					}else if(args.length == 0){
						
						//Show Moderator-Interface
						new AdminInterface(player, this);
						
					}
					
				}else if(player.hasPermission("frosttickets.player")){
					
					categoryHud(player);
					
				}else{
					
					player.sendMessage(ChatColor.RED + "You don't have enough permissions to create a ticket...");
					
				}
				
			}else{
				
				sender.sendMessage(ChatColor.RED + "Only players can run this command...");
				
			}
			
		}
		
		return true;
		
	}
	
	/**
	 * The title is CategoryHUDTitle with & codes translated. TicketsListener compares inventory
	 * titles against the same translation, so this HUD is recognised only by its title.
	 */
	public void categoryHud(Player player){
		
		String title = ChatColor.translateAlternateColorCodes('&', getConfig().getString("CategoryHUDTitle"));
		
		Inventory categoryHUD = Bukkit.createInventory(null, 27, title);



		
		for(int i = 0; i < getConfig().getStringList("Categories").size(); i++){
			
			File categoryConfigFile = new File(getDataFolder() + File.separator + "Tickets" + File.separator + getConfig().getStringList("Categories").get(i) + File.separator + "config.yml");
			FileConfiguration categoryConfig = YamlConfiguration.loadConfiguration(categoryConfigFile);
			
			categoryHUD.setItem(i, categoryConfig.getItemStack("Item"));
			
		}
		
		//Back-button (start)
		
		ItemStack back = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = back.getItemMeta();
		backMeta.setDisplayName(ChatColor.RED + "Back");
		back.setItemMeta(backMeta);
		
		// Slot 26 is the last of the 27. The listener closes the HUD on raw slot 26 holding a
		// barrier.
		categoryHUD.setItem(26, back);
		
		//Back-button (end)
		
		
		player.openInventory(categoryHUD);
		
	}
	
	/**
	 * Defaults are written only when config.yml is absent. Categories is seeded from the
	 * subfolders of Tickets. On first run that includes ExampleCategory, because it is created
	 * just before the listing.
	 */
	private void setupConfig(){
		
		File configuration = new File(getDataFolder() + "/config.yml");
		
		File ticketsfolder = new File(getDataFolder() + File.separator + "Tickets");
		File exampleCategory = new File(getDataFolder() + File.separator + "Tickets" + File.separator + "ExampleCategory");

		
		if(!ticketsfolder.exists()){
			ticketsfolder.mkdir();
		}
		if(!exampleCategory.exists()){
			exampleCategory.mkdir();
		}
		
		File[] ticketsFolder = new File(getDataFolder() + File.separator + "Tickets").listFiles();
		List<String> categories = new ArrayList<String>();
		
		for(File ticket : ticketsFolder){
			
			if(ticket.isDirectory()){
				categories.add(ticket.getName());
			}
			
		}

		
		// An existing config is left untouched, and its Categories list then drives
		// updateCategories.
		if(!configuration.exists()){
			//IF the config doesn't exist. :')
			
			getConfig().set("Categories", categories);
			getConfig().set("CategoryHUDTitle", "&9Categories");
			
			saveConfig();
			
		}
		
	}
	
	/**
	 * Reloads first so that edits on disk take effect through /tickets updatecategories. It then
	 * brings the Tickets folders in line with Categories: unlisted folders have their files moved
	 * to Old and are deleted, listed folders that are missing are created, and default configs are
	 * added.
	 */
	private void updateCategories(){
		
		reloadConfig();
		
		List<String> newCategories = getConfig().getStringList("Categories");
		List<String> oldCategories = new ArrayList<String>();
		List<String> toDelete = new ArrayList<String>();
		
		File[] oldCategoriesList = new File(getDataFolder() + File.separator + "Tickets").listFiles();
		
		for(File category : oldCategoriesList){
			
			if(category.isDirectory()){
				
				oldCategories.add(category.getName());
				
			}
			
		}
		
		//Compare the old categories with the 'new' - So new tickets can be copied and old ones deleted
		
		for(int i = 0; i < oldCategories.size(); i++){
			
			File folder = new File(getDataFolder() + File.separator + "Old");
			
			if(!folder.exists()){
				
				folder.mkdir();
				
			}
			
			if(!newCategories.contains(oldCategories.get(i))){
				
				//If this category doesn't exist in the config anymore
				//Move all tickets to /plugin/FrostTickets/Old/
				
				File[] oldCategoryFiles = new File(getDataFolder() + File.separator + "Tickets" + File.separator + oldCategories.get(i)).listFiles();
				for(File ticket : oldCategoryFiles){
					
					//Move
					
					Bukkit.broadcastMessage(ticket.getPath());
					// Old is flat: each moved file keeps only its own name, with no category
					// folder. The category's config.yml is moved along with its tickets.
					ticket.renameTo(new File(getDataFolder() + File.separator + "Old" + File.separator + ticket.getName()));
					
					
				}
				
				if(!toDelete.contains(oldCategories.get(i))){
					
					toDelete.add(oldCategories.get(i));
					
				}
				
			}
			
		}
		
		// Deletion runs only after every move, so it removes only what is left in each folder.
		for(int i = 0; i < toDelete.size(); i++){
			try {
				// A failed delete leaves the folder behind, and the next run treats it again as an
				// unlisted category.
				FileUtils.deleteDirectory(new File(getDataFolder() + File.separator + "Tickets" + File.separator + toDelete.get(i)));
			} catch (IOException e) {
				// ignored
			}
		}

		
		//If the config has new categories -> Create them
		for(int i = 0; i < newCategories.size(); i++){
			
			File category = new File(getDataFolder() + File.separator + "Tickets" + File.separator + newCategories.get(i));
			
			if(!category.exists()){
				
				category.mkdir();
				
			}
			
		}
		
		createCategoryConfigs();
		
	}
	
	/**
	 * Any folder under Tickets without a config.yml gets a default Item named in red after the
	 * folder. Clicks are resolved by this display name, so two categories sharing a name resolve
	 * to the first one listed.
	 */
	public void createCategoryConfigs(){
		
		File[] categ = new File(getDataFolder() + File.separator + "Tickets").listFiles();
		
		//Load all categories
		
		for(File category : categ){
			
			//Get the config.yml
			
			if(category.isDirectory()){
				
				File categoryConfig = new File(getDataFolder() + File.separator + "Tickets" + File.separator + category.getName() + File.separator + "config.yml");
				
				
				if(!categoryConfig.exists()){
					
					//Create
					Bukkit.broadcastMessage("Existiert nicht");
					
					try {
						categoryConfig.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					ItemStack categoryItem = new ItemStack(Material.WOOL);
					ItemMeta categoryItemMeta = categoryItem.getItemMeta();
					
					categoryItem.setAmount(1);
					
					categoryItemMeta.setDisplayName(ChatColor.RED + category.getName());
					
					List<String> lore = new ArrayList<String>();
					
					lore.add(ChatColor.GRAY + "You can put in the description here");
					lore.add(ChatColor.GRAY + "You can edit it by going to the category folder");
					lore.add(ChatColor.GRAY + "and edit the config.yml...");
					
					categoryItemMeta.setLore(lore);
					categoryItem.setItemMeta(categoryItemMeta);
					
					FileConfiguration categFile = YamlConfiguration.loadConfiguration(categoryConfig);
					
					categFile.set("Item", categoryItem);
					try {
						categFile.save(categoryConfig);
					} catch (IOException IOe) {
						IOe.printStackTrace();
					}
					
					
					
					
					
				}
				
					
				
			}
			
		}
		
	}

	/**
	 * POSTs the key and resource id, then treats the first response line as the latest version. An
	 * empty response makes readLine return null, and the exception that follows is reported as a
	 * failed check.
	 */
	public void checkUpdate() {
		System.out.println("FrostTickets is checking for updates...");
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(
					"http://www.spigotmc.org/api/general.php")
					.openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");

			con.getOutputStream()
					.write(new StringBuilder("key=YOUR_API_KEY&resource=")
							.append(resource).toString().getBytes("UTF-8"));
			String version = new BufferedReader(new InputStreamReader(con
					.getInputStream())).readLine();

			// Any difference at all counts as an update, since the versions are compared as text
			// ignoring case.
			if (!version.equalsIgnoreCase(getDescription().getVersion())) {
				System.err.println(
						new StringBuilder(String.valueOf(prefix))
								.append("A new update is aviable: version ")
								.append(version).toString());
			} else {
				System.out.println(
						new StringBuilder(String.valueOf(prefix))
								.append("You're running the newest plugin version!")
								.toString());
			}
		} catch (Exception e) {
			System.err.println(new StringBuilder(String.valueOf(prefix))
					.append("Failed to check for updates on spigotmc.org")
					.toString());
		}
	}

}
