/*
 * A Bukkit plugin that keeps ticket categories as folders under the data folder's Tickets
 * directory, each with a config.yml that holds the "Item" shown for it in a menu. The main
 * config's Categories list drives the folder layout: on enable, missing folders and a default
 * config are created, then folders are synced to the list and any category without a config.yml
 * gets a default item. The tickets command opens an admin interface for staff or a category menu
 * for players. If enabled in the config, enable also checks for and can download an update.
 */
package com.RaltaTec.Tickets;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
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
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin
{
	/**
	 * Static map keyed by Player. It is cleared on both enable and disable, so no entries survive
	 * a plugin reload.
	 */
	public static Map<Player, String> playerAction = new HashMap<Player, String>();
	/**
	 * Resource id sent in the update-check request body and also placed in the download URL.
	 */
	public static int resource = 32339;
	
    @Override
    public void onEnable()
    {
        // Must run first: it creates the Tickets folder, and listFiles on a missing directory
        // returns null, which would make the loop in updateCategories throw.
        setupConfig();
        updateCategories();
        // updateCategories already ends with this call, so this pass only writes configs for
        // folders that still lack one.
        createCategoryConfigs();

        getServer().getPluginManager().registerEvents(new TicketsListener(this), this);
        
        // Runs after listener registration; if an update is downloaded, update() stops the whole
        // server.
        checkUpdate();
        
        playerAction.clear();
    }
    
    @Override
    public void onDisable()
    {
        playerAction.clear();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        // Every path returns true, so Bukkit never falls back to printing the command's usage
        // text.
        if (label.equalsIgnoreCase("tickets"))
        {
        	if (sender instanceof Player)
        	{
        		Player player = (Player)sender;
        		// Staff only act on the listed argument shapes; for example, "/tickets foo" from a
        		// moderator does nothing and sends no message.
        		if (player.hasPermission("frosttickets.moderator") || player.hasPermission("frosttickets.admin"))
        		{
        			if (args.length == 1 && args[0].equalsIgnoreCase("check"))
        			{
        				
        			}
        			else if (args.length == 1 && args[0].equalsIgnoreCase("updatecategories"))
        			{
        				updateCategories();
        			}
        			else if (args.length == 1 && args[0].equalsIgnoreCase("playerhud"))
            		{
            			categoryHud(player);
            		}
        			else if (args.length == 0)
        			{
        				new AdminInterface(player, this);
        			}
        		}
            	else
            	{
            		// Non-staff players get the category menu whatever arguments they pass.
            		if (player.hasPermission("frosttickets.player"))
            		{
            			categoryHud(player);
            		}
            		else
            		{
                		player.sendMessage(ChatColor.RED + "You don't have enough permissions to create a ticket...");
            		}
            	}
        	}
        	else
        	{
        		sender.sendMessage(ChatColor.RED + "Only players can run this command...");
        	}
        }
        return true;
    }
    
    /**
     * Builds a 27-slot menu: category items fill slots from 0 in config order, then slots 25 and
     * 26 are overwritten. With 27 categories, the last two category items are replaced by "My
     * Tickets" and "Back".
     */
    public void categoryHud(Player player)
    {
    	String title = ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("CategoryHUDTitle"));
    	Inventory categoryHUD = Bukkit.createInventory(null, 27, title);
    	
    	int size = this.getConfig().getStringList("Categories").size();
    	if (size > 27)
    	{
    		size = 27;
    	}
    	for (int i = 0; i < size; i = i + 1)
    	{
    		// A category whose config has no Item entry yields null, which leaves its slot empty.
    		String pathway = this.getDataFolder() + File.separator + "Tickets" + File.separator + this.getConfig().getStringList("Categories").get(i) + File.separator + "config.yml";
    		File configFile = new File(pathway);
    		FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
    		ItemStack category = config.getItemStack("Item");
    		categoryHUD.setItem(i, category);
    	}
    	
    	ItemStack back = new ItemStack(Material.BARRIER);
    	ItemMeta backMeta = back.getItemMeta();
    	backMeta.setDisplayName(ChatColor.RED + "Back");
    	back.setItemMeta(backMeta);
    	categoryHUD.setItem(26, back);
    	
    	ItemStack mytickets = new ItemStack(Material.SKULL_ITEM);
    	// Data value 3 makes the skull item a player head, so setOwner can show the player's own
    	// skin.
    	mytickets.setDurability((short)3);
    	SkullMeta mytickets_meta = (SkullMeta)mytickets.getItemMeta();
    	mytickets_meta.setDisplayName(ChatColor.RED + "My Tickets");
    	mytickets_meta.setOwner(player.getName());
    	mytickets.setItemMeta(mytickets_meta);
    	categoryHUD.setItem(25, mytickets);
    	
    	player.openInventory(categoryHUD);
    }
    
    private void setupConfig()
    {
    	File configuration = new File(this.getDataFolder() + "/config.yml");
        File ticketsfolder = new File(this.getDataFolder() + File.separator + "Tickets");
        File ExampleCategory = new File(this.getDataFolder() + File.separator + "Tickets" + File.separator + "ExampleCategory");
        
        if (!this.getDataFolder().exists())
        {
        	this.getDataFolder().mkdir();
        }
        if (!ticketsfolder.exists())
        {
        	ticketsfolder.mkdir();
        }
        if (!ExampleCategory.exists())
        {
        	ExampleCategory.mkdir();
        }
        
        // Runs after ExampleCategory is created, so on a first run the default Categories list
        // contains at least that folder.
        File[] categoryFolders = new File(this.getDataFolder() + File.separator + "Tickets").listFiles();
        List<String> categories = new ArrayList<String>();
    	for (File categoryFolder : categoryFolders)
    	{
    		if (categoryFolder.isDirectory())
    		{
    			categories.add(categoryFolder.getName());
    		}
    	}
        
        // Defaults are written only when config.yml is absent; an existing config is never given
        // missing keys here.
        if (!configuration.exists())
        {
        	this.getConfig().set("CheckForUpdate", false);
        	this.getConfig().set("AutoUpdate", false);
        	this.getConfig().set("Categories", categories);
        	this.getConfig().set("CategoryHUDTitle", "&9Categories");
        	this.saveConfig();
        }
    }
    
    /**
     * Reloads the config from disk so manual edits apply. Folders not in the Categories list are
     * moved under "Old" and deleted, listed categories without a folder are created, and default
     * configs are filled in.
     */
    private void updateCategories()
    {
    	this.reloadConfig();
    	List<String> newCategories = this.getConfig().getStringList("Categories");
    	List<String> oldCategories = new ArrayList<String>();
    	List<String> toDelete = new ArrayList<String>();
    	
    	File[] oldCategoryFolders = new File(this.getDataFolder() + File.separator + "Tickets").listFiles();
    	for (File categoryFolder : oldCategoryFolders)
    	{
    		if (categoryFolder.isDirectory())
    		{
    			oldCategories.add(categoryFolder.getName());
    		}
    	}
    	
    	for (int i = 0; i < oldCategories.size(); i = i + 1)
    	{
    		// The Old folder is created on the first iteration even when no category was removed.
    		File folder = new File(this.getDataFolder() + File.separator + "Old");
    		if (!folder.exists())
    		{
    			folder.mkdir();
    		}
    		
    		// Categories removed from the config get their files moved to "Old/<Category>"; the folder
    		// is deleted only when every file was moved without replacing one there
    		if (!newCategories.contains(oldCategories.get(i)))
    		{
    			File[] oldCategoryFiles = new File(this.getDataFolder() + File.separator + "Tickets" + File.separator + oldCategories.get(i)).listFiles();
    			File oldCategory = new File(folder, oldCategories.get(i));
    			oldCategory.mkdir();
    			boolean moved = true;
        		for (File f : oldCategoryFiles)
        		{
        			File target = new File(oldCategory, f.getName());
        			// The order of the && terms matters: the existence check runs first so no file
        			// in Old is overwritten, and moved is last so later files are still renamed
        			// after one fails. With files a and b, where Old already has a, a stays and b
        			// moves, but the folder is kept.
        			moved = !target.exists() && f.renameTo(target) && moved;
        		}
        		if (moved && !toDelete.contains(oldCategories.get(i)))
        		{
        			toDelete.add(oldCategories.get(i));
        		}
    		}
    	}
    	
    	for (int i = 0; i < toDelete.size(); i = i + 1)
    	{
			try
    		{
    			// Deletes the folder and anything left in it; an IOException is ignored and the
    			// folder simply remains.
    			FileUtils.deleteDirectory(new File(this.getDataFolder() + File.separator + "Tickets" + File.separator + toDelete.get(i)));
    		}
    		catch (IOException e) {}
    	}
    	
    	// Creates folders for listed categories that have none yet; createCategoryConfigs then
    	// gives them a config.yml.
    	for (int i = 0; i < newCategories.size(); i = i + 1)
    	{
    		File category = new File(this.getDataFolder() + File.separator + "Tickets" + File.separator + newCategories.get(i));
    		if (!category.exists())
    		{
    			category.mkdir();
    		}
    	}
    	
    	createCategoryConfigs();
    }
    
    /**
     * Writes a default one-wool item named after the folder, with placeholder lore, into each
     * category directory whose config.yml is missing. Existing configs are never changed.
     */
    public void createCategoryConfigs()
    {
		File[] categ = new File(this.getDataFolder() + File.separator + "Tickets").listFiles();	
    	for (File c : categ)
    	{
    		if (c.isDirectory())
    		{
    			File configFile = new File(this.getDataFolder() + File.separator + "Tickets" + File.separator + c.getName() + File.separator + "config.yml");
    			if (!configFile.exists())
	    		{
    				try {
						// A failure is only printed; the code carries on and config.save below
						// still attempts to write the file.
						configFile.createNewFile();
					} 
    				catch (IOException e) {
						e.printStackTrace();
					}
	    			ItemStack item = new ItemStack(Material.WOOL);
	        		ItemMeta itemMeta = item.getItemMeta();
	        		item.setAmount(1);
	        		itemMeta.setDisplayName(ChatColor.RED + c.getName());
	        		List<String> lore = new ArrayList<String>();
	        		lore.add(ChatColor.GRAY + "You can put in the description here");
	        		lore.add(ChatColor.GRAY + "You can edit it by going to the category folder");
	        		lore.add(ChatColor.GRAY + "and edit the config.yml...");
	        		itemMeta.setLore(lore);
	        		item.setItemMeta(itemMeta);
	        		FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
	        		config.set("Item", item);
	        		try {
		    			config.save(configFile);
		    		} 
		    		catch (IOException IOe) {
		    			IOe.printStackTrace();
		    		}
	    		}
    		}
    	}
    }
    
    /**
     * Only runs when CheckForUpdate is true. It posts the resource id, reads the first response
     * line as the latest version and compares it case-insensitively to the plugin's declared
     * version. Any difference, older or newer, counts as an update.
     */
    public void checkUpdate()
    {
    	if (this.getConfig().getBoolean("CheckForUpdate"))
    	{
    		System.out.println("FrostTickets is checking for updates...");
    		ConsoleCommandSender console = this.getServer().getConsoleSender();
    		try
			{
				HttpURLConnection con = (HttpURLConnection) new URL("https://www.spigotmc.org/api/general.php").openConnection();
			    con.setDoOutput(true);
			    con.setRequestMethod("POST");
			    con.getOutputStream().write(("key=YOUR_API_KEY&resource=" + resource).getBytes("UTF-8"));
			    // An empty response gives a null line; the resulting exception, like any
			    // IOException from update(), lands in the catch and is reported as a failed check.
			    String version = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
			    if (!(version.equalsIgnoreCase(this.getDescription().getVersion())))
			    {
			    	console.sendMessage(ChatColor.RED + "A new update for FrostTickets is aviable: version " + version);
			    	if (this.getConfig().getBoolean("AutoUpdate"))
			    	{
				    	update();
			    	}
			    }
			    else
			    {
			    	console.sendMessage(ChatColor.GREEN + "You're running the newest version of FrostTickets!");
			    }
			} 
			catch (Exception e) 
			{
				console.sendMessage(ChatColor.RED + "Failed to check for FrostTicketupdates on spigotmc.org");
			}
    	}
    }
    
    private void update() throws IOException
    {
    	ConsoleCommandSender console = this.getServer().getConsoleSender();
    	String urlStr = "https://www.spigotmc.org/resources/frosttickets-w-i-p." + resource + "/download";
    	// The jar is written next to the data folder, i.e. into the plugins folder
    	String file = this.getDataFolder().toString();
    	file = file.replace("FrostTickets", "");
    	file += "FrostTickets.jar";
    	URL url = new URL(urlStr);
    	// The try-with-resources closes both streams before the success message is sent.
    	try (BufferedInputStream bis = new BufferedInputStream(url.openStream()); FileOutputStream fos = new FileOutputStream(file))
    	{
	        byte[] buffer = new byte[1024];
	        int count = 0;
	        // Copies up to 1024 bytes at a time until read returns -1 at end of stream, writing
	        // only the count actually read.
	        while ((count = bis.read(buffer, 0, buffer.length)) != -1)
	        {
	        	fos.write(buffer, 0, count);
	        }
    	}
        console.sendMessage(ChatColor.GREEN + "Sucessfully downloaded the newest version of FrostTickets!");
        this.getServer().shutdown();
    }
}
