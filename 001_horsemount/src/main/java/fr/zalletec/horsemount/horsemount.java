/*
 * Adds a /horse command that summons a saddled, named horse for the calling player and keeps one
 * such horse per player in the Alive map, plus a /horsereload command and event listeners that
 * guard those horses. onEnable reads config.yml into the flag and message fields, loads save.yml,
 * and registers a crafting recipe for each enabled recipe flag. The horse's armor is stored in
 * save.yml under "<player name>.horse.armor" as an item type id, with 0 for none. That value is
 * recorded when the owner right-clicks the horse or leaves, and it is put back on the next horse
 * summoned. Listeners cancel damage, mounting and spawning according to the flags, and remove
 * named horses that are not held in Alive when they move.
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
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class horsemount extends JavaPlugin implements Listener{


	/**
	 * Switches read from config.yml by loadConfig. They stay null until it runs, so it must come
	 * before anything that unboxes them.
	 */
	private Boolean CanMountOther,
					CanCraftDIAMOND,
					CanCraftIRON,
					AllowNaturalSpawning,
					CanCraftGOLD,
					AllowHitTamed,
					AllowHitFree,
					HitHisHorse;


	/**
	 * Chat texts with '&' color codes: msg1 after a spawn, msg2 after a teleport, msg3 when a
	 * non-owner is refused, and msg4 when the owner right-clicks and the armor is recorded.
	 */
	private String msg1,
					msg2,
					msg3,
					msg4;

	/**
	 * Holds one summoned horse per player. An entry is replaced when its horse is dead and dropped
	 * when the player quits. The listeners also search its values to tell this command's horses
	 * apart from others.
	 */
	HashMap<Player, Entity> Alive;

	///// **** FILE *****
	File PluginFolder,
		 configFile;

	/**
	 * Player data from save.yml, loaded lazily through getSave and written by savesave.
	 */
	FileConfiguration save = null;
	File saveFile = null;


	public void onEnable(){

		try {
		        Metrics metrics = new Metrics(this);
		        metrics.start();
		        getLogger().log(Level.INFO,"PluginMetrics - Demande en cour...");
		    } catch (IOException e) {
		    	getLogger().log(Level.SEVERE,"Erreur lors du chargement");
		    }



		getLogger().log(Level.INFO, "= MountMe V 1.0 loading... please wait..");

		PluginFolder=this.getDataFolder();
		configFile=new File(PluginFolder,"config.yml");
		saveFile = new File(PluginFolder, "save.yml");
		getLogger().log(Level.INFO, "Path trouvé, chargement des configurations.");

		// Must run before the recipe blocks below, which read the flags it sets.
		loadConfig();
		reloadSave();
		getLogger().log(Level.INFO, "Configuration chargée");

		Alive = new HashMap<Player, Entity>();

		Bukkit.getPluginManager().registerEvents(this, this);


		if(CanCraftDIAMOND){

			ItemStack diams=new ItemStack(Material.DIAMOND);
			// The stack's type is replaced right after creation, so the Material given to the
			// constructor does not carry into the result.
			diams.setTypeId(419);
			ItemMeta diamsMeta=diams.getItemMeta();
			diamsMeta.setDisplayName("§bDiamond horse Armor");
			diams.setItemMeta(diamsMeta);

			// All three recipes use this same three-row shape and differ only in the block bound
			// to 'b' and in the result.
			ShapedRecipe diamsRecipe=new ShapedRecipe(diams);
			diamsRecipe.shape(new String[]{"llb","bbb","bbb"});
			diamsRecipe.setIngredient('b', Material.DIAMOND_BLOCK);
			getServer().addRecipe(diamsRecipe);

		}

		if(CanCraftIRON){
			ItemStack iron=new ItemStack(Material.DIAMOND);
			iron.setTypeId(417);
			ItemMeta ironMeta=iron.getItemMeta();
			ironMeta.setDisplayName("§7Iron horse Armor");
			iron.setItemMeta(ironMeta);

			ShapedRecipe ironRecipe=new ShapedRecipe(iron);
			ironRecipe.shape(new String[]{"llb","bbb","bbb"});
			ironRecipe.setIngredient('b', Material.IRON_BLOCK);
			getServer().addRecipe(ironRecipe);
		}

		if(CanCraftGOLD){
			ItemStack gold=new ItemStack(Material.DIAMOND);
			gold.setTypeId(418);
			ItemMeta goldMeta=gold.getItemMeta();
			goldMeta.setDisplayName("§6Armure Or de Monture");
			gold.setItemMeta(goldMeta);

			ShapedRecipe goldRecipe=new ShapedRecipe(gold);
			goldRecipe.shape(new String[]{"llb","bbb","bbb"});
			goldRecipe.setIngredient('b', Material.GOLD_BLOCK);
			getServer().addRecipe(goldRecipe);
		}


		getLogger().log(Level.INFO,"Craft charge");
		getLogger().log(Level.INFO,"");
		getLogger().log(Level.INFO,"MountMe ( mount Managment ) Succesfully loaded ! [ By PluginAuthor ]");
		getLogger().log(Level.INFO,"");

	}


	public void onDisable(){
	}


	public void onreload(){

		this.reloadConfig();

	}

	@Override
	public boolean onCommand(CommandSender sender,Command cmd,String label,String[] args) {


		if(cmd.getName().equalsIgnoreCase("horse")){

		// The command works through a Player sender, so any other sender is refused.
		if(!(sender instanceof Player)){
			sender.sendMessage("§7Only a player can use this command.");
			return true;
		}
		Player p=(Player) sender;


		// When no player has a horse, a new one is spawned without looking further. Otherwise the
		// sender's entry decides between a respawn, a teleport or a first spawn.
		if(Alive.isEmpty()){
			Entity spawned = p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
			Horse mount=(Horse)spawned;
			mount.setOwner(p);
			ItemStack saddle=new ItemStack(Material.SADDLE);
			mount.getInventory().setSaddle(saddle);
			// Armor is restored only when save.yml holds a nonzero id. For example, a stored 0,
			// written when the horse had no armor, leaves the horse bare. The boat stack only
			// carries the id, which overwrites its type.
			if(getSave().contains(p.getName()+".horse.armor") && (Integer)getSave().get(p.getName()+".horse.armor")!=0){
				ItemStack temp=new ItemStack(Material.BOAT);
				temp.setTypeId(getSave().getInt(p.getName()+".horse.armor"));
				mount.getInventory().setArmor(temp);
			}
			mount.setAdult();
			mount.setCustomName("§6"+p.getName()+"'s Horse");
			mount.setCustomNameVisible(true);
			mount.setRemoveWhenFarAway(true);

			Alive.put(p, spawned);

			p.sendMessage(addColor(msg1));

		}else{

		if(Alive.containsKey(p)){
			// A dead horse is replaced with a fresh one, and only this branch also gives it the
			// white-field style.
			if(Alive.get(p).isDead()){
				Entity spawned = p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
				Horse mount=(Horse)spawned;
				mount.setOwner(p);
				ItemStack saddle=new ItemStack(Material.SADDLE);
				mount.getInventory().setSaddle(saddle);
				if(getSave().contains(p.getName()+".horse.armor") && (Integer)getSave().get(p.getName()+".horse.armor")!=0){
					ItemStack temp=new ItemStack(Material.BOAT);
					temp.setTypeId(getSave().getInt(p.getName()+".horse.armor"));
					mount.getInventory().setArmor(temp);
				}
				mount.setAdult();
				mount.setCustomName("§6"+p.getName()+"'s Horse");
				mount.setStyle(Horse.Style.WHITEFIELD);
				mount.setRemoveWhenFarAway(true);
				mount.setCustomNameVisible(true);
				Alive.remove(p);
				Alive.put(p, spawned);
				this.saveConfig();
				p.sendMessage(addColor(msg1));
			}else{
				// A living horse is moved to the player rather than duplicated.
				Alive.get(p).teleport(p.getLocation());
				p.sendMessage(addColor(msg2));
			}
		}else{
			Entity spawned = p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
			Horse mount=(Horse)spawned;
			mount.setOwner(p);
			ItemStack saddle=new ItemStack(Material.SADDLE);
			mount.getInventory().setSaddle(saddle);
			if(getSave().contains(p.getName()+".horse.armor") && (Integer)getSave().get(p.getName()+".horse.armor")!=0){
				ItemStack temp=new ItemStack(Material.BOAT);
				temp.setTypeId(getSave().getInt(p.getName()+".horse.armor"));
				mount.getInventory().setArmor(temp);
			}
			mount.setAdult();
			mount.setCustomName("§6"+p.getName()+"'s Horse");
			mount.setCustomNameVisible(true);
			mount.setRemoveWhenFarAway(true);

			Alive.put(p, spawned);

			this.saveConfig();
			p.sendMessage(addColor(msg1));
		}
		}

	}

		// Needs op or the Mountme.reload permission; other senders get no reply. The method
		// returns true for every command, so Bukkit never shows usage text.
		if(cmd.getName().equalsIgnoreCase("horsereload")){
			if(sender.isOp() || sender.hasPermission("Mountme.reload")){

				// reloadConfig rereads config.yml from disk before loadConfig copies its values
				// into the fields. Recipes added in onEnable are left as they are.
				reloadSave();
				reloadConfig();    //recharge les modifications récentes de Config
				this.loadConfig();//charge toute les opt de Config
				sender.sendMessage("§aReload Complete");
			}
		}
		return true;
}

	public void loadConfig(){

		// Defaults are written only when config.yml is missing. An existing file is read as it is,
		// and a key absent from it reads below as false or null.
		if(!configFile.exists()){
			this.getLogger().info("Generating config File, it will takes few seconds");
			this.getConfig().addDefault("message.horse.appeared", "&7Your horse is appeared !");
			this.getConfig().addDefault("message.horse.HorseTeleport", "&7Your horse has been teleported to your location !");
			this.getConfig().addDefault("message.horse.NoOwner", "&7You are not owner of this horse.");
			this.getConfig().addDefault("message.horse.PlayerInteract", "&7Contrôle Actif");
			this.getConfig().addDefault("recipes.CanCraftDIAMOND", true);
			this.getConfig().addDefault("recipes.CanCraftIRON", true);
			this.getConfig().addDefault("recipes.CanCraftGOLD", true);
			this.getConfig().addDefault("horse.DefaultName [ NO WORK ]", "&4Mount of&c {PLAYER}");
			this.getConfig().addDefault("horse.mount.AdminBypass", false);
			this.getConfig().addDefault("horse.mount.MountNoOwned", false);
			this.getConfig().addDefault("horse.AllowNaturalSpawning", false);
			this.getConfig().addDefault("horse.hit.AllowHitTamed", false);
			this.getConfig().addDefault("horse.hit.AllowHitFree", true);
			this.getConfig().addDefault("horse.hit.HitHisHorse", true);
			this.getConfig().options().copyDefaults(true);
			this.saveConfig();
			this.getLogger().info("Config file successfully generated !");
			}

			FileConfiguration config=this.getConfig();


 			msg1=config.getString("message.horse.appeared");
			msg2=config.getString("message.horse.HorseTeleport");
			msg3=config.getString("message.horse.NoOwner");
			msg4=config.getString("message.horse.PlayerInteract");
			CanCraftDIAMOND=config.getBoolean("recipes.CanCraftDIAMOND");
			CanCraftIRON=config.getBoolean("recipes.CanCraftIRON");
			CanCraftGOLD=config.getBoolean("recipes.CanCraftGOLD");
			CanMountOther=config.getBoolean("horse.mount.MountNoOwned");
			AllowNaturalSpawning=config.getBoolean("horse.AllowNaturalSpawning");
			AllowHitTamed=config.getBoolean("horse.hit.AllowHitTamed");
			AllowHitFree=config.getBoolean("horse.hit.AllowHitFree");
			HitHisHorse=config.getBoolean("horse.hit.HitHisHorse");
}

	public void savesave() {
		// Does nothing if save.yml was never loaded. Write errors are logged rather than thrown.
		if (save == null || saveFile == null) {
			return;
		} else {
			try {
				getSave().save(saveFile);
			} catch (IOException ex) {
				this.getLogger().log(Level.SEVERE, "Could not save config to " + saveFile, ex);
			}
		}
	}

	public void reloadSave() {
		if (saveFile == null) {
			saveFile = new File(getDataFolder(), "save.yml");
		}
		// Rebuilds the save from disk, which discards in-memory changes not yet written.
		save = YamlConfiguration.loadConfiguration(saveFile);

		// Look for defaults in the jar
		InputStream defConfigStream = this.getResource("config.yml");
		// The jar's config.yml becomes the fallback for keys absent from save.yml.
		if (defConfigStream != null) {
			@SuppressWarnings("deprecation")
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			save.setDefaults(defConfig);
		}
		// Creates an empty save.yml so later saves have a file to write to. A failure is only
		// printed.
		if (!saveFile.exists()){
			try {
				saveFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	public String addColor(String string){

		// Turns '&' codes into Minecraft color codes. For example, "&7Your horse" becomes gray
		// text.
		return ChatColor.translateAlternateColorCodes('&', string);
	}

	public FileConfiguration getSave() {
		if (save == null) {
			reloadSave();
		}
		return save;
	}

	//**** LISTENER ******* ////////////////////////////////////////////////////////



@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event){

	// Each rule below can only cancel the hit, never allow it again, so a hit goes through only if
	// no rule blocks it. For a tamed horse with AllowHitTamed false, every hit is cancelled,
	// including hits from its owner when HitHisHorse is true.
	if (event.getEntityType().equals(EntityType.HORSE)){
		Horse horse=(Horse)event.getEntity();
		if(!AllowHitFree && !horse.isTamed()){
			event.setCancelled(true);
		}
		if(horse.isTamed()){
			Entity p=event.getDamager();
			if(horse.getOwner().equals(p) && !HitHisHorse){
				event.setCancelled(true);
			}
			if(!AllowHitTamed){
				event.setCancelled(true);
			}
		}
	}
}

@EventHandler
	public void onPlayerInteractEntity(PlayerInteractEntityEvent into){

	if (into.getRightClicked().getType()==EntityType.HORSE){
		Horse horse=(Horse)into.getRightClicked();

		// Compares the clicker and the owner by reference. A non-owner is always refused on a
		// horse held in Alive; for any other horse, MountNoOwned decides.
		if (!(into.getPlayer()==horse.getOwner())){
				if (Alive.containsValue(into.getRightClicked())){
					into.setCancelled(true);
					into.getPlayer().sendMessage(addColor(msg3));
				}else if(!CanMountOther){
					into.setCancelled(true);
					into.getPlayer().sendMessage(addColor(msg3));
				}else{
					into.setCancelled(false);
				}
		}else{
			// Each right-click by the owner records the current armor id, or 0 for none, so the
			// next summoned horse gets that armor back.
			if (horse.getInventory().getArmor()==null){
				getSave().set(into.getPlayer().getName()+".horse.armor", 0);
			}else{
				getSave().set(into.getPlayer().getName()+".horse.armor", horse.getInventory().getArmor().getTypeId());
			}
			saveConfig();
			into.getPlayer().sendMessage(addColor(msg4));
			savesave();
		}}
	}


@EventHandler
public void onCreatureSpawn(CreatureSpawnEvent event) {
	if((event.getEntityType() == EntityType.HORSE) &&
			(event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.CUSTOM) && !AllowNaturalSpawning) {
			event.setCancelled(true);
	}
}

@EventHandler
public void onPlayerQuit(PlayerQuitEvent quit){

	// Records the armor, removes the horse from the world and drops the map entry, so a later
	// /horse spawns a fresh horse.
	if(Alive.containsKey(quit.getPlayer())){
		Horse horse=(Horse)Alive.get(quit.getPlayer());
		if (horse.getInventory().getArmor()==null){
			getSave().set(quit.getPlayer().getName()+".horse.armor", 0);
		}else{
		getSave().set(quit.getPlayer().getName()+".horse.armor", horse.getInventory().getArmor().getTypeId());
		}
		Alive.get(quit.getPlayer()).remove();
		Alive.remove(quit.getPlayer());
		savesave();
	}

}

@EventHandler
public void onVehicleMove(VehicleMoveEvent event){

	if(event.getVehicle() instanceof Horse){
		Horse horse=(Horse)event.getVehicle();

		// A visible custom name marks horses like those from /horse. One that moves while it is
		// not in Alive is removed, whoever named it.
		if (horse.isCustomNameVisible() && !Alive.containsValue(event.getVehicle())){
			horse.remove();

event.getVehicle().remove();
	}}}
////// ******* END LISTENER ************** //////////


}
