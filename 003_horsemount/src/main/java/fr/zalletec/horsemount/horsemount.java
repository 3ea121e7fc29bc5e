/*
 * A Bukkit plugin that gives each player a saddled, named horse on the /horse command and
 * remembers the armor that horse wore across sessions. onEnable must run first: it resolves the
 * files, copies config values into fields, loads save.yml, creates the Alive map and only then
 * registers the listeners and the optional armor recipes. The command spawns or teleports the
 * player's horse and records it in Alive. The listeners block damage to horses, block riding other
 * players' tracked horses, and write the horse's armor type id under "<player>.horse.armor" in
 * save.yml when its owner interacts with it or quits. The next spawn reads that id back.
 */
package fr.zalletec.horsemount;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class horsemount extends JavaPlugin implements Listener{
	//SaveFile and Var
	private Boolean CanMountOther,CanCraftDIAMOND,CanCraftIRON,CanCraftGOLD;
	/**
	 * Raw config strings that still hold '&' colour codes; every send passes them through addColor
	 * first.
	 */
	private String msg1,msg2,msg3,msg4;
	//Map
	HashMap<Player, Entity> Alive;
	// Files & Folder
	File PluginFolder,configFile;
	/**
	 * Loaded by reloadSave and lazily again by getSave when still null.
	 */
	FileConfiguration save = null;
	File saveFile = null;
	
	public void onEnable() {
		getLogger().log(Level.INFO,"= MountMe V 1.0 start... please wait..");
		PluginFolder = getDataFolder();
		configFile = new File(PluginFolder,"config.yml");
		saveFile = new File(this.PluginFolder,"save.yml");
		getLogger().log(Level.INFO,"Path trouvé, chargement des configurations.");
		// Config must load before the recipe flags below are tested, since they are read from it.
		loadConfig();
		reloadSave();
		getLogger().log(Level.INFO,"Configuration chargée");
		// Created before registerEvents so no handler can see a null map.
		Alive = new HashMap<Player,Entity>();
		
		Bukkit.getPluginManager().registerEvents(this,this);
		if(this.CanCraftDIAMOND){
			ItemStack diams = new ItemStack(Material.DIAMOND);
			// The stack's type is replaced by this numeric id, so the result is whatever item the
			// id names, not a diamond.
			diams.setTypeId(419);
			ItemMeta diamsMeta = diams.getItemMeta();
			diamsMeta.setDisplayName("§bDiamond horse Armor");
			diams.setItemMeta(diamsMeta);
			ShapedRecipe diamsRecipe= new ShapedRecipe(diams);
			// 'l' is given no ingredient, so only the seven 'b' cells take a block.
			diamsRecipe.shape(new String[] { "llb","bbb","bbb" });
			diamsRecipe.setIngredient('b',Material.DIAMOND_BLOCK);
		 
			getServer().addRecipe(diamsRecipe);
		}
		if(this.CanCraftIRON){
			ItemStack iron = new ItemStack(Material.DIAMOND);
			iron.setTypeId(417);
			ItemMeta ironMeta = iron.getItemMeta();
			ironMeta.setDisplayName("§7Iron horse Armor");
			iron.setItemMeta(ironMeta);
			ShapedRecipe ironRecipe= new ShapedRecipe(iron);
			ironRecipe.shape(new String[] { "llb","bbb","bbb" });
			ironRecipe.setIngredient('b',Material.IRON_BLOCK);
		 
			getServer().addRecipe(ironRecipe);
		}
		if(this.CanCraftGOLD){
			ItemStack gold = new ItemStack(Material.DIAMOND);
			gold.setTypeId(418);
			ItemMeta goldMeta = gold.getItemMeta();
			goldMeta.setDisplayName("§6Armure Or de Monture");
			gold.setItemMeta(goldMeta);
			ShapedRecipe goldRecipe= new ShapedRecipe(gold);
			goldRecipe.shape(new String[] { "llb","bbb","bbb" });
			goldRecipe.setIngredient('b',Material.GOLD_BLOCK);
		 
			getServer().addRecipe(goldRecipe);
		}
		
		getLogger().log(Level.INFO,"Craft chargé");
	}
	
	
	public void onDisable(){
		
	}
	
	
	
	
	/**
	 * Re-reads config.yml only; msg1 to msg4 and the flags keep the values loadConfig copied.
	 */
	public void onreload(){
		this.reloadConfig();
	}
	
	
	/**
	 * Three ways to get a horse: spawn when Alive is empty, respawn when the sender's tracked
	 * horse is dead, spawn when the sender has no entry yet; a living tracked horse is teleported
	 * instead.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,String[] args) {
		if(cmd.getName().equalsIgnoreCase("horse")){
			 if(!(sender instanceof Player)){
				 sender.sendMessage("§7Only a player can use this command.");
				 return true;
			 }
			 Player p = (Player) sender;
			 // Reloading here does not refresh the cached message fields.
			 this.reloadConfig();
			  // This tests the whole map, not the sender: with one other player tracked, the
			  // sender falls through to the containsKey branch.
			  if(this.Alive.isEmpty()){
				  final Entity horse = p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
				  Horse horse2 = (Horse) horse;
						 horse2.setOwner(p);
						 final ItemStack saddle = new ItemStack(Material.SADDLE);
		                 horse2.getInventory().setSaddle(saddle);
		                 // restore the armor saved for this player, 0 meaning none
		                 if(getSave().contains(p.getName()+".horse.armor"))
				         {
				           // The contains check guarantees the key exists before the Integer cast;
				           // a stored 0 means the horse had no armor.
				           if((Integer) getSave().get(p.getName()+".horse.armor")!=0){
				        	   // The boat type is a placeholder overwritten by the saved id on the
				        	   // next line.
				        	   ItemStack temp = new ItemStack(Material.BOAT);
				        	   temp.setTypeId(getSave().getInt(p.getName()+".horse.armor"));
				        	   horse2.getInventory().setArmor(temp);
				           }
				         }
		                 horse2.setAdult();
		                 horse2.setCustomName("§6"+p.getName()+"'s Horse");
		                 horse2.setCustomNameVisible(true);
		                 // The horse may despawn when no player is near, and it is then dead or
		                 // gone from the world.
		                 horse2.setRemoveWhenFarAway(true);
		                 this.Alive.put(p, horse);
			
					 p.sendMessage(addColor(msg1));
			  }	else{
				  if(this.Alive.containsKey(p)){
					  // A dead entity stays in the map until replaced here, so dead decides
					  // between respawn and teleport.
					  if(Alive.get(p).isDead()){
		                 	final Entity horse = p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
						  Horse horse2 = (Horse) horse;
								 horse2.setOwner(p);
								 final ItemStack saddle = new ItemStack(Material.SADDLE);
				                 horse2.getInventory().setSaddle(saddle);
				                 if(getSave().contains(p.getName()+".horse.armor"))
						         {
						           if((Integer) getSave().get(p.getName()+".horse.armor")!=0){
						        	   ItemStack temp = new ItemStack(Material.BOAT);
						        	   temp.setTypeId(getSave().getInt(p.getName()+".horse.armor"));
						        	   horse2.getInventory().setArmor(temp);
						           }
						         }
				                 horse2.setAdult();
				                 horse2.setCustomName("§6"+p.getName()+"'s Horse");
				                 horse2.setStyle(Horse.Style.WHITEFIELD);
				                 horse2.setRemoveWhenFarAway(true);
				                 
				                 horse2.setCustomNameVisible(true);
				                 this.Alive.remove(p);
				                 this.Alive.put(p, horse);
				                 this.saveConfig();
				                 p.sendMessage(addColor(msg1));
		                }else{
		                	// Only a living tracked horse is moved; no new entity is spawned.
		                	this.Alive.get(p).teleport(p.getLocation());
		                	p.sendMessage(addColor(msg2));
		                }
			  } else{
		                	final Entity horse = p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
						  Horse horse2 = (Horse) horse;
								 horse2.setOwner(p);
								 final ItemStack saddle = new ItemStack(Material.SADDLE);
				                 horse2.getInventory().setSaddle(saddle);
				                 if(getSave().contains(p.getName()+".horse.armor"))
						         {
						           if((Integer) getSave().get(p.getName()+".horse.armor")!=0){
						        	   ItemStack temp = new ItemStack(Material.BOAT);
						        	   temp.setTypeId(getSave().getInt(p.getName()+".horse.armor"));
						        	   horse2.getInventory().setArmor(temp);
						           }
						         }
				                 horse2.setAdult();
				                 horse2.setCustomName("§6"+p.getName()+"'s Horse");
				                 horse2.setCustomNameVisible(true);
				                 horse2.setRemoveWhenFarAway(true);
				                 this.Alive.put(p, horse);
				                 this.saveConfig();
				                 p.sendMessage(addColor(msg1));
			  }
          
              
			 }
		
		}
		 return true; }
		
		
	
	/**
	 * Defaults are written to disk only when config.yml is missing; the fields below are read on
	 * every call.
	 */
	public void loadConfig(){
		if(!this.configFile.exists()) {
		this.getLogger().info("Generating config File, it will takes few second");
		getConfig().addDefault("message.horse.appeared", "&7Your horse is appeared !");
		getConfig().addDefault("message.horse.HorseTeleport", "&7Your horse has been teleported to your location !");
		getConfig().addDefault("message.horse.NoOwner", "&7You are not owner of this horse.");
		getConfig().addDefault("message.horse.PlayerInteract", "&7Contrôle Actif");
		getConfig().addDefault("recipes.CanCraftDIAMOND", true);
		getConfig().addDefault("recipes.CanCraftIRON", true);
		getConfig().addDefault("recipes.CanCraftGOLD", true);
		getConfig().addDefault("horse.DefaultName [ NO WORK ]", "&4Mount of&c {PLAYER}");
		getConfig().addDefault("horse.mount.AdminBypass", false);
		getConfig().addDefault("horse.mount.MountNoOwned", false);
		// copyDefaults makes saveConfig write the default keys into the new file.
		getConfig().options().copyDefaults(true);
		saveConfig();
		this.getLogger().info("Config file successfully generated !");
		}
			FileConfiguration config = this.getConfig();
			this.msg1=config.getString("message.horse.appeared");
			this.msg2=config.getString("message.horse.HorseTeleport");
			this.msg3=config.getString("message.horse.NoOwner");
			this.msg4=config.getString("message.horse.PlayerInteract");
			this.CanCraftDIAMOND=config.getBoolean("recipes.CanCraftDIAMOND");
			this.CanCraftIRON=config.getBoolean("recipes.CanCraftIRON");
			this.CanCraftGOLD=config.getBoolean("recipes.CanCraftGOLD");
			this.CanMountOther=config.getBoolean("horse.mount.MountNoOwned");
		}
	
	 /**
	  * Does nothing before save is loaded; a failed write is logged, not thrown, so callers
	  * continue.
	  */
	 public void savesave() {
	        if (save == null || saveFile == null) {
	        return;
	        }
	        try { this.getSave().save (saveFile);
	        } catch (IOException ex) {
	        getLogger().log (Level.SEVERE, "Could not save config to " + saveFile, ex); }
	    
}


/**
 * save.yml is parsed first, with the bundled config.yml as fallback defaults; a missing file is
 * parsed as empty and then created.
 */
public void reloadSave() {
    if (saveFile == null) {
    saveFile = new File (getDataFolder(), "save.yml");
}
    save = YamlConfiguration.loadConfiguration (saveFile);
    InputStream defConfigStream = this.getResource ("config.yml");
    if (defConfigStream != null) {
    YamlConfiguration defConfig = YamlConfiguration.loadConfiguration (defConfigStream);
    save.setDefaults(defConfig);
}
    if(!saveFile.exists())
    {
        try {
            saveFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

	
	/**
	 * Turns '&' codes into section-sign codes, e.g. "&7Your horse is appeared !" becomes grey
	 * text.
	 */
	public String addColor(String string) {
		return ChatColor.translateAlternateColorCodes('&', string);
	}
	
	
	/**
	 * Lazy access, so handlers work even if reloadSave has not yet run.
	 */
	public FileConfiguration getSave() {

	    if (save == null) {
	    reloadSave();
	}
	    return save;
	}
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event){
		// Cancels damage to every horse, tracked or not, whatever the attacker.
		if (event.getEntityType().equals(EntityType.HORSE)) {
			 event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onPlayerInteractEntity(PlayerInteractEntityEvent into){
		if(into.getRightClicked().getType()==EntityType.HORSE)
		{
			final Horse horse = (Horse) into.getRightClicked();
			// Ownership is checked by object identity between the player and the horse's owner.
			if(into.getPlayer()!=horse.getOwner())
			{
				// Another player's tracked horse is always refused; an untracked horse follows the
				// MountNoOwned setting.
				if(this.Alive.containsValue(into.getRightClicked()))
				{
					into.setCancelled(true);
					into.getPlayer().sendMessage(addColor(msg3));
				}else{
					if(!CanMountOther){
						into.setCancelled(true);
						into.getPlayer().sendMessage(addColor(msg3));
						
					}else{
						into.setCancelled(false);
					}
					}
					
				}else{
					// remember the owner's current armor, 0 meaning none
					if(horse.getInventory().getArmor()==null)
					{
						// Records 0 when unarmored so the spawn code's !=0 check skips armor.
						this.getSave().set(into.getPlayer().getName()+".horse.armor", 0);
					}else{
						this.getSave().set(into.getPlayer().getName()+".horse.armor", horse.getInventory().getArmor().getTypeId());
					}
					// saveConfig writes config.yml; the armor value reaches save.yml only through
					// savesave below.
					this.saveConfig();
					into.getPlayer().sendMessage(addColor(msg4));
				
				
				this.savesave();
			}
		}
		
	}
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent quit){
		// Players without a tracked horse are ignored, so nothing is written for them.
		if(this.Alive.containsKey(quit.getPlayer())){
			Horse horse = (Horse) this.Alive.get(quit.getPlayer());
			if(horse.getInventory().getArmor()==null)
			{
				this.getSave().set(quit.getPlayer().getName()+".horse.armor", 0);
			}else{
				this.getSave().set(quit.getPlayer().getName()+".horse.armor", horse.getInventory().getArmor().getTypeId());
			}

			// The entity is removed while the map still holds it, since get needs the entry; the
			// entry is dropped afterwards.
			this.Alive.get(quit.getPlayer()).remove();
			this.Alive.remove(quit.getPlayer());
			this.savesave();
		}
	}
}
