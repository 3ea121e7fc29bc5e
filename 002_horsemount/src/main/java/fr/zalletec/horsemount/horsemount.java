/*
 * Gives each player one personal horse: /horse spawns, summons, renames or removes it, and
 * listeners guard horses against other riders, damage, drops and natural spawning. loadConfig
 * copies settings from config.yml into fields. Each player's horse name, armor type id and saddle
 * flag sit in save.yml under keys of the form <player>.horse.*, read through getSave and written
 * out by savesave. The link between a player and their spawned horse lives only in memory, in
 * Alive, while deco collects spawned horses for the admin mass-removal that RemoveAllHorseP runs
 * over scheduler ticks. Equipment is copied from the entity into the save data when the owner
 * right-clicks the horse, removes it or quits, and is put back onto a fresh entity on the next
 * spawn.
 */
package fr.zalletec.horsemount;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin entry point and its only listener. onEnable registers this same
 * instance for events, so the commands, handlers and scheduled task all read and write the fields
 * below.
 */
public class horsemount extends JavaPlugin implements Listener {

    /**
     * Read from the same key as MountNoOwned, horse.mount.MountNoOwned. Here it only decides
     * whether a non-owner may use a tamed horse that is not in Alive.
     */
    private Boolean CanMountOther;
    private Boolean CanCraftDIAMOND;
    private Boolean CanCraftIRON;
    /**
     * When false, every horse spawn whose reason is not CUSTOM is cancelled in onCreatureSpawn.
     */
    private Boolean AllowNaturalSpawning;
    private Boolean CanCraftGOLD;
    /**
     * The three hit flags are read only in onEntityDamageByEntity. AllowHitTamed covers other
     * players' tamed horses, AllowHitFree covers untamed horses, and HitHisHorse covers the owner
     * hitting their own horse.
     */
    private Boolean AllowHitTamed;
    private Boolean AllowHitFree;
    private Boolean HitHisHorse;
    /**
     * When either of these flags is false, the matching permission node is not checked at all and
     * everyone may use that subcommand.
     */
    private Boolean PermsetName;
    private Boolean PermSpawnHorse;
    /**
     * Starts from horse.mount.AdminBypass and is flipped in memory by /horse bypass. Nothing
     * writes it back, so horsereload resets it to the configured value.
     */
    private Boolean adminBypass;
    /**
     * Decides whether untamed horses may be used freely; when false, right-clicks on them are
     * cancelled.
     */
    private Boolean MountNoOwned;
    /**
     * msg1 is sent on spawn, msg2 on teleport, msg3 on a refused interaction and msg4 when an
     * owner uses their horse. Each passes through addColor when sent, so '&' codes in config.yml
     * show as colors.
     */
    private String msg1;
    private String msg2;
    private String msg3;
    private String msg4;
    /**
     * Shown, colored and followed by the owner's name, whenever a player has no stored name.
     * /horse setName with no argument writes it back as the stored name.
     */
    private String defaultName;
    /**
     * Written only by the first step of RemoveAllHorseP (the deco size at start) and echoed in its
     * final message.
     */
    private int start;
    /**
     * Names may be at most this long, from global.MaximumLenght.
     */
    private int Maximum;
    /**
     * Holds at most one horse per player, keyed by the Player object. An entry can point at a dead
     * or despawned entity until /horse spawn replaces it. Entries are dropped by /horse remove and
     * on quit.
     */
    HashMap<Player, Entity> Alive;
    /**
     * Receives every horse spawned by /horse spawn. /horse removeAdmin walks it from the end and
     * then replaces it with an empty list.
     */
    List<Entity> deco;

    File PluginFolder;
    File configFile;
    /**
     * Stays null until reloadSave runs. savesave does nothing while it is null.
     */
    FileConfiguration save = null;
    File saveFile = null;

    /**
     * Order matters here: the config must be loaded before the recipe blocks test their flags, and
     * the collections must exist before events are registered.
     */
    public void onEnable() {
        /**
         * Start plugin Metrics
         */
        try {
            // If creating or starting Metrics throws IOException, the error is logged and enabling
            // carries on.
            Metrics metrics = new Metrics(this);
            metrics.start();
            getLogger().log(Level.INFO, "PluginMetrics - Demande en cour...");
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Erreur lors du chargement");
        }

        /**
         * Start Plugin Loading
         */
        getLogger().log(Level.INFO, "= MountMe V 1.0 loading... please wait..");

        PluginFolder = getDataFolder();
        configFile = new File(PluginFolder, "config.yml");
        saveFile = new File(PluginFolder, "save.yml");

        getLogger().log(Level.INFO, "Path trouvé, chargement des configurations.");
        // The Boolean flags are null until loadConfig assigns them. The if tests on CanCraft*
        // below would fail on unboxing null if this call moved after them.
        loadConfig();
        reloadSave();
        getLogger().log(Level.INFO, "Configuration chargée");


        // Both collections are created before registerEvents, so no handler can run against a null
        // map or list.
        Alive = new HashMap<Player, Entity>();
        deco = new ArrayList<Entity>();

        /**
         * Register all listeners
         */
        Bukkit.getPluginManager().registerEvents(this, this);

        /**
         * ArmorCraft
         */
        if (CanCraftDIAMOND) {
            // The result stack is created with one material and then switched by numeric type id,
            // with its display name set through the item meta. Recipes are added only here, so
            // toggling recipes.* and running horsereload does not add or remove them.
            ItemStack diams = new ItemStack(Material.DIAMOND);
            diams.setTypeId(419);
            ItemMeta diamsMeta = diams.getItemMeta();
            diamsMeta.setDisplayName("§bDiamond horse Armor");
            diams.setItemMeta(diamsMeta);
            ShapedRecipe diamsRecipe = new ShapedRecipe(diams);
            // Each of the three shape rows has three characters, so the recipe uses the full 3x3
            // grid. Cells marked 'b' take the block given to setIngredient.
            diamsRecipe.shape(new String[]{"llb", "bbb", "bbb"});
            diamsRecipe.setIngredient('b', Material.DIAMOND_BLOCK);
            getServer().addRecipe(diamsRecipe);
        }

        // Same construction as the diamond recipe, using iron blocks and a different type id.
        if (CanCraftIRON) {
            ItemStack iron = new ItemStack(Material.DIAMOND);
            iron.setTypeId(417);
            ItemMeta ironMeta = iron.getItemMeta();
            ironMeta.setDisplayName("§7Iron horse Armor");
            iron.setItemMeta(ironMeta);
            ShapedRecipe ironRecipe = new ShapedRecipe(iron);
            ironRecipe.shape(new String[]{"llb", "bbb", "bbb"});
            ironRecipe.setIngredient('b', Material.IRON_BLOCK);
            getServer().addRecipe(ironRecipe);
        }


        // Same construction again, using gold blocks.
        if (CanCraftGOLD) {
            ItemStack gold = new ItemStack(Material.DIAMOND);
            gold.setTypeId(418);
            ItemMeta goldMeta = gold.getItemMeta();
            goldMeta.setDisplayName("§6Armure Or de Monture");
            gold.setItemMeta(goldMeta);
            ShapedRecipe goldRecipe = new ShapedRecipe(gold);
            goldRecipe.shape(new String[]{"llb", "bbb", "bbb"});
            goldRecipe.setIngredient('b', Material.GOLD_BLOCK);
            getServer().addRecipe(goldRecipe);
        }
        getLogger().log(Level.INFO, "Craft charge");

        getLogger().log(Level.INFO, "");
        getLogger().log(Level.INFO, "MountMe ( mount Managment ) Succesfully loaded !");
        getLogger().log(Level.INFO, "- Visit http://mountme.example/");
        getLogger().log(Level.INFO, "");
    }

    /**
     * Nothing is flushed here. Save data reaches disk only through the savesave calls made
     * elsewhere.
     */
    public void onDisable() {
    }

    /**
     * Reload plugin configuration
     */
    public void onreload() {
        // Only re-reads config.yml. The fields keep their old values until loadConfig runs, as it
        // does in horsereload.
        this.reloadConfig();
    }

    /**
     * Commands handling
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Handles both /horse and /horsereload. Every path returns true, so Bukkit never prints
        // the command's usage text.
        if (cmd.getName().equalsIgnoreCase("horse")) {
            // Every /horse branch works through p, so only a player may run it.
            if (!(sender instanceof Player)) {
                sender.sendMessage("§7Only a player can use this command.");
                return true;
            }
            Player p = (Player) sender;
            if (args.length > 0) {

                /**
                 * Spawn Horse
                 */
                if (args[0].equalsIgnoreCase("spawn")) {
                    // The mountme.use node is checked only when global.usePermission.spawnHorse is
                    // true.
                    if (PermSpawnHorse) {
                        if (!p.hasPermission("mountme.use")) {
                            p.sendMessage("§4Don't have permission");
                            return true;
                        }
                    }

                    // SI le joueur n'est pas enregistré
                    if (!getSave().contains(p.getName() + ".horse.saddle")) {
                        // A player with no saddle entry gets true, so their first horse comes with
                        // a saddle.
                        getSave().set(p.getName() + ".horse.saddle", true);
                    }
                    // Si Alive est vide
                    if (Alive.isEmpty()) {
                        Entity horse = p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
                        Horse horse2 = (Horse) horse;
                        horse2.setOwner(p);
                        String name;
                        // Charger l'armure
                        if (getSave().contains(p.getName() + ".horse.armor")) {
                            // An armor value of 0 means no armor; remove, quit and owner
                            // interaction store 0 when the armor slot is empty.
                            if (((Integer) getSave().get(p.getName() + ".horse.armor")) != 0) {
                                ItemStack temp = new ItemStack(Material.BOAT);
                                // The stored number is applied as the item's type id, so the horse
                                // gets back the same armor type it wore when last recorded.
                                temp.setTypeId(getSave().getInt(p.getName() + ".horse.armor"));
                                horse2.getInventory().setArmor(temp);
                            }
                        }
                        // Charger la selle.
                        if (getSave().contains(p.getName() + ".horse.saddle")) {
                            if ((Boolean) getSave().get(p.getName() + ".horse.saddle")) {
                                ItemStack saddle = new ItemStack(Material.SADDLE);
                                horse2.getInventory().setSaddle(saddle);
                            }
                        }
                        horse2.setAdult();
                        if (getSave().contains(p.getName() + ".horse.name")) {
                            name = (String) getSave().get(p.getName() + ".horse.name");
                            // For a stored name "&4Monture" and a player named Rider, the shown
                            // name is "Monture" in dark red followed by " (Rider)" in gray.
                            horse2.setCustomName(addColor(name) + "§7 (" + p.getName() + ")");
                        }
                        // Si le joueur n'a pas de nom enregistré
                        else {
                            name = defaultName;
                            horse2.setCustomName(addColor(name) + "§7 (" + p.getName() + ")");
                        }
                        horse2.setCustomNameVisible(true);
                        // The server may despawn the horse when no player is near. Alive then
                        // holds an entity that is gone, which the isDead check in the next branch
                        // handles.
                        horse2.setRemoveWhenFarAway(true);
                        // The horse goes into both Alive and deco, so /horse remove and
                        // removeAdmin can each find it.
                        Alive.put(p, horse);
                        deco.add(Alive.get(p));
                        p.sendMessage(addColor(msg1));
                        return true;
                    } // fin du if alive empty
                    else if (Alive.containsKey(p)) {
                        // A dead horse is replaced by a fresh one built from the save data. Unlike
                        // the other two spawn branches, this one also sets the WHITEFIELD style
                        // and writes save.yml.
                        if (Alive.get(p).isDead()) {
                            Entity horse = p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
                            Horse horse2 = (Horse) horse;
                            horse2.setOwner(p);
                            horse2.setAdult();
                            String name;
                            // Charger l'armure
                            if (getSave().contains(p.getName() + ".horse.armor")) {
                                if (((Integer) getSave().get(p.getName() + ".horse.armor")) != 0) {
                                    ItemStack temp = new ItemStack(Material.BOAT);
                                    temp.setTypeId(getSave().getInt(p.getName() + ".horse.armor"));
                                    horse2.getInventory().setArmor(temp);
                                }
                            }
                            // Charger la selle.
                            if (getSave().contains(p.getName() + ".horse.saddle")) {
                                if ((Boolean) getSave().get(p.getName() + ".horse.saddle")) {
                                    ItemStack saddle = new ItemStack(Material.SADDLE);
                                    horse2.getInventory().setSaddle(saddle);
                                }
                            }
                            // Si le joueur à un nom
                            if (getSave().contains(p.getName() + ".horse.name")) {
                                name = (String) getSave().get(p.getName() + ".horse.name");
                                horse2.setCustomName(addColor(name) + "§7 (" + p.getName() + ")");
                            }
                            // Si le joueur n'a pas de nom enregistré
                            else {
                                name = defaultName;
                                horse2.setCustomName(addColor(name) + "§7 (" + p.getName() + ")");
                            }
                            horse2.setStyle(Horse.Style.WHITEFIELD);
                            horse2.setRemoveWhenFarAway(true);
                            horse2.setCustomNameVisible(true);
                            Alive.remove(p);
                            Alive.put(p, horse);
                            deco.add(Alive.get(p));

                            savesave();
                            p.sendMessage(addColor(msg1));
                        } else {
                            // A living horse is not respawned; it is only moved to the player.
                            Alive.get(p).teleport(p.getLocation());
                            p.sendMessage(addColor(msg2));
                        }
                    } // FIN SI EN ALIVE
                    else {
                        // Reached when other players have horses but this player has none tracked.
                        Entity horse = p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
                        Horse horse2 = (Horse) horse;
                        horse2.setOwner(p);
                        String name;
                        // Charger l'armure
                        if (getSave().contains(p.getName() + ".horse.armor")) {
                            if (((Integer) getSave().get(p.getName() + ".horse.armor")) != 0) {
                                ItemStack temp = new ItemStack(Material.BOAT);
                                temp.setTypeId(getSave().getInt(p.getName() + ".horse.armor"));
                                horse2.getInventory().setArmor(temp);
                            }
                        }
                        // Charger la selle.
                        if (getSave().contains(p.getName() + ".horse.saddle")) {
                            if ((Boolean) getSave().get(p.getName() + ".horse.saddle")) {
                                ItemStack saddle = new ItemStack(Material.SADDLE);
                                horse2.getInventory().setSaddle(saddle);
                            }
                        }
                        horse2.setAdult();
                        if (getSave().contains(p.getName() + ".horse.name")) {
                            name = (String) getSave().get(p.getName() + ".horse.name");
                            horse2.setCustomName(addColor(name) + "§7 (" + p.getName() + ")");
                        }
                        // Si le joueur n'a pas de nom enregistré
                        else {
                            name = defaultName;
                            horse2.setCustomName(addColor(name) + "§7 (" + p.getName() + ")");
                        }
                        horse2.setCustomNameVisible(true);
                        horse2.setRemoveWhenFarAway(true);
                        Alive.put(p, horse);
                        deco.add(Alive.get(p));
                        p.sendMessage(addColor(msg1));
                        return true;
                    } // FIN SI PAS CONTIENT P
                    // Reached only from the Alive.containsKey branch, which does not return by
                    // itself.
                    return true;
                }// FIN SPAWN
                if (args[0].equalsIgnoreCase("setName")) {
                    if (args.length > 1 && args[1].length() > 0) {
                        // Lacking mountme.setname blocks renaming only when
                        // global.usePermission.setName is true.
                        if (!(p.hasPermission("mountme.setname"))) {
                            if (PermsetName) {
                                p.sendMessage("§7Error when trying to change the name");
                                p.sendMessage("§7Reason : §fYou don't have permission");
                                return true;
                            }
                        }
                        // Names up to Maximum characters are stored. With Maximum 15, a
                        // 15-character name is accepted, and a longer one is refused.
                        if (args[1].length() <= this.Maximum) {
                            // Nouveau nom
                            getSave().set(p.getName() + ".horse.name", args[1]);
                            // A live horse is renamed at once. Otherwise the new name is applied
                            // from the save data on the next spawn.
                            if (Alive.containsKey(p)) {
                                Horse horse = (Horse) Alive.get(p);
                                horse.setCustomName(addColor(args[1]) + " §7(" + p.getName() + ")");
                            }
                            p.sendMessage("§7Action successfully");
                            savesave();
                        } else if (args[1].length() > this.Maximum) {
                            p.sendMessage("§7Error when trying to change the name");
                            p.sendMessage("§7Reason: §fMaximum lenght: " + Maximum);
                        } else {
                            p.sendMessage("§7Error when trying to change the name");
                            p.sendMessage("§7Reason : §fName not found");
                        }
                        return true;
                    }
                    // CAS OU LE JOUEUR MET ARG[1] VIDE
                    else {
                        // A missing or empty argument resets the name to defaultName. This branch
                        // does not call savesave, so the reset reaches disk at the next save, for
                        // example on remove, quit, owner interaction or horsereload.
                        String name = defaultName;
                        if (Alive.containsKey(p)) {
                            Horse horse = (Horse) Alive.get(p);
                            horse.setCustomName(addColor(name) + "§7 (" + p.getName() + ")");
                        }
                        getSave().set(p.getName() + ".horse.name", defaultName);
                        return true;
                    }
                }
                // The horse's current equipment is written to the save data before the entity is
                // removed, so the next spawn restores it.
                if (args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("rem")) {
                    if (Alive.isEmpty() == false) {
                        if (Alive.containsKey(p)) {
                            Horse horse = (Horse) Alive.get(p);
                            // SI ON APPPUIE SUR SUPPRIMER LE CHEVAL
                            if (horse.getInventory().getArmor() == null) {
                                getSave().set(p.getName() + ".horse.armor", 0);
                            } else {
                                getSave().set(p.getName() + ".horse.armor", horse.getInventory().getArmor().getTypeId());
                            }
                            if (horse.getInventory().getSaddle() != null) {
                                // The saddle flag is true only when the item in the saddle slot
                                // has type id 329. Any other item, or an empty slot, stores false.
                                if (horse.getInventory().getSaddle().getTypeId() == 329) {
                                    getSave().set(p.getName() + ".horse.saddle", true);
                                } else {
                                    getSave().set(p.getName() + ".horse.saddle", false);
                                }
                            } else {
                                getSave().set(p.getName() + ".horse.saddle", false);
                            }
                            // REMOVING FROM CORE
                            deco.remove(Alive.get(p));
                            horse.remove();
                            Alive.get(p).remove();
                            Alive.remove(p);
                            savesave();
                            p.sendMessage("§7Entity removed ! [1]");
                        } else {
                            p.sendMessage("§7Error when trying to remove.");
                            p.sendMessage("§7Reason: §fYou don't have horse !");
                        }
                    } else {
                        p.sendMessage("§7Error when trying to remove.");
                        p.sendMessage("§7Reason: §fYou don't have horse !");
                    }
                    return true;
                }
                // A dead horse is not respawned here; the player is told to use /horse spawn
                // instead.
                if (args[0].equalsIgnoreCase("teleport") || args[0].equalsIgnoreCase("tp")) {
                    if (Alive.containsKey(p)) {
                        if (!Alive.get(p).isDead()) {
                            Alive.get(p).teleport(p.getLocation());
                            p.sendMessage(addColor(msg2));
                        } else {
                            p.sendMessage("§7ERROR : horse not found. try /horse spawn");
                        }
                    } else {
                        p.sendMessage("§7ERROR : horse not found. try /horse spawn");
                    }
                    return true;
                }
                // Players without the right rank get no reply. The toggled value lives only in
                // memory.
                if (args[0].equalsIgnoreCase("bypass")) {
                    if (p.hasPermission("mountme.admin") || p.isOp()) {
                        adminBypass = !adminBypass;
                        p.sendMessage("§cGlobal admin Bypass changed to: §c" + adminBypass);
                    }
                    return true;
                }
                // Without mountme.rema or op, this block returns nothing, and control falls
                // through to the help text below.
                if (args[0].equalsIgnoreCase("removeAdmin") || args[0].equalsIgnoreCase("rema")) {
                    if (p.hasPermission("mountme.rema") || p.isOp()) {
                        if (deco.isEmpty() == false) {
                            p.sendMessage("§cStarting (4/s)");
                            // The first call passes Max 10000, which RemoveAllHorseP treats as the
                            // marker for starting at the end of deco.
                            RemoveAllHorseP(deco.size(), 10000, p);
                            return true;
                        } else {
                            p.sendMessage("§7Nothing to remove");
                            return true;
                        }
                    }
                }

                /**
                 * Global Horse help
                 */
                if (!args[0].isEmpty() || args[0].equalsIgnoreCase("help")) {
                    p.sendMessage("§e-------------------[ §6MountMe §o1.1.3 §e]-------------------");
                    p.sendMessage("§7§o( http://mountme.example/ )");
                    p.sendMessage("§e--------------------------------------------------");
                    p.sendMessage("");
                    p.sendMessage("§e- >§6 /horse spawn§e (spawn your horse)");
                    p.sendMessage("§e- >§6 /horse teleport§e (Teleport your horse to your location)");
                    p.sendMessage("§e- >§6 /horse setname [name]§e (Change its name)");
                    p.sendMessage("§e- >§6 /horse remove§e (Remove your horse");
                    if (p.hasPermission("mountme.admin")) {
                        p.sendMessage("§cAdmin Command");

                        p.sendMessage("§e- >§6 /horse bypass§e (Mount tamed horse)");
                        p.sendMessage("§e- >§6 /horse removeAdmin (rema)§e (Remove all lost horses");
                        p.sendMessage("§e- >§6 /horsereload (/hs)§e (reload Config !)");
                    }
                    p.sendMessage("§e--------------------------------------------------");
                    p.sendMessage("§7§oAliases: /h /hor /horse");
                    return true;
                }
            } // FIN SI ARGS
            // Reached with no arguments or with an empty first argument. Nothing is returned from
            // this block; the method returns true at its end.
            p.sendMessage("§e-------------------[ §6MountMe §o1.1.3§e ]-------------------");
            p.sendMessage("§7§o( http://mountme.example/ )");
            p.sendMessage("§e--------------------------------------------------");
            p.sendMessage("§e- >§6 /horse spawn§e (spawn your horse)");
            p.sendMessage("§e- >§6 /horse teleport§e (Teleport your horse to your location)");
            p.sendMessage("§e- >§6 /horse setname [name]§e (Change its name)");
            p.sendMessage("§e- >§6 /horse remove§e (Remove your horse");
            if (p.hasPermission("mountme.admin")) {
                p.sendMessage("§cAdmin Command");
                p.sendMessage("§e- >§6 /horse bypass§e (Mount tamed horse)");
                p.sendMessage("§e- >§6 /horse RemoveAdmin (rema)§e (Remove all lost horses");
                p.sendMessage("§e- >§6 /horsereload (/hs)§e (reload Config !)");
            }
            p.sendMessage("§e--------------------------------------------------");
            p.sendMessage("§7§oAliases: /h /hor /horse");
        }


        // Needs op or the Mountme.reload node. Others get no reply, and the command still counts
        // as handled.
        if (cmd.getName().equalsIgnoreCase("horsereload")) {
            if (sender.isOp() || sender.hasPermission("Mountme.reload")) {
                // Flushing first means in-memory save changes, such as a setName reset, are
                // written before reloadSave reads the file back. loadConfig runs after
                // reloadConfig so the fields get the fresh values.
                savesave();
                reloadSave();
                this.reloadConfig();
                this.loadConfig();
                sender.sendMessage("§aReload Complete");
            }
            return true;
        }
        return true;
    }


    /**
     * Writes defaults only when config.yml is absent and then copies every setting into its field.
     * An existing file with missing keys is not filled in, apart from the MaximumLenght check at
     * the end.
     */
    public void loadConfig() {
        if (!configFile.exists()) {
            getLogger().info("Generating config File, it will takes few seconds");
            getConfig().addDefault("message.horse.appeared", "&7Your horse is appeared !");
            getConfig().addDefault("message.horse.HorseTeleport", "&7Your horse has been teleported to your location !");
            getConfig().addDefault("message.horse.NoOwner", "&7You are not owner of this horse.");
            getConfig().addDefault("message.horse.PlayerInteract", "&7Contrôle Actif");
            getConfig().addDefault("recipes.CanCraftDIAMOND", true);
            getConfig().addDefault("recipes.CanCraftIRON", true);
            getConfig().addDefault("recipes.CanCraftGOLD", true);
            getConfig().addDefault("horse.DefaultName", "&4Monture");
            getConfig().addDefault("horse.mount.AdminBypass", false);
            getConfig().addDefault("horse.mount.MountNoOwned", false);
            getConfig().addDefault("horse.AllowNaturalSpawning", false);
            getConfig().addDefault("horse.hit.AllowHitTamed", false);
            getConfig().addDefault("horse.hit.AllowHitFree", true);
            getConfig().addDefault("horse.hit.HitHisHorse", true);
            getConfig().addDefault("global.usePermission.spawnHorse", false);
            getConfig().addDefault("global.usePermission.setName", false);
            getConfig().addDefault("global.MaximumLenght", 15);
            getConfig().options().copyDefaults(true);
            this.saveConfig();
            getLogger().info("Config file successfully generated !");
        }
        FileConfiguration config = getConfig();
        msg1 = config.getString("message.horse.appeared");
        msg2 = config.getString("message.horse.HorseTeleport");
        msg3 = config.getString("message.horse.NoOwner");
        msg4 = config.getString("message.horse.PlayerInteract");
        // For a missing boolean key, getBoolean returns false, so an incomplete config turns these
        // features off.
        CanCraftDIAMOND = config.getBoolean("recipes.CanCraftDIAMOND");
        CanCraftIRON = config.getBoolean("recipes.CanCraftIRON");
        CanCraftGOLD = config.getBoolean("recipes.CanCraftGOLD");
        CanMountOther = config.getBoolean("horse.mount.MountNoOwned");
        AllowNaturalSpawning = config.getBoolean("horse.AllowNaturalSpawning");
        AllowHitTamed = config.getBoolean("horse.hit.AllowHitTamed");
        AllowHitFree = config.getBoolean("horse.hit.AllowHitFree");
        HitHisHorse = config.getBoolean("horse.hit.HitHisHorse");
        defaultName = config.getString("horse.DefaultName");
        PermSpawnHorse = config.getBoolean("global.usePermission.spawnHorse");
        PermsetName = config.getBoolean("global.usePermission.setName");
        adminBypass = config.getBoolean("horse.mount.AdminBypass");
        // A missing key reads as 0 here. The check below then rebuilds the file.
        Maximum = config.getInt("global.MaximumLenght");
        MountNoOwned = config.getBoolean("horse.mount.MountNoOwned");

        // If global.MaximumLenght is missing, config.yml is deleted and loadConfig runs again.
        // With the file gone, the first branch writes the defaults, the key then exists, and the
        // recursion stops after one level.
        if (!getConfig().contains("global.MaximumLenght")) {
            configFile.delete();
            loadConfig();
        }
    }

    /**
     * Writes the in-memory save data to save.yml. A failed write is logged at SEVERE, and the
     * in-memory data stays as it was.
     */
    public void savesave() {
        // Nothing is written before reloadSave has loaded the data at least once.
        if (save == null || saveFile == null) {
            return;
        }
        try {
            getSave().save(saveFile);
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Could not save config to " + saveFile, ex);
        }
    }

    /**
     * Replaces the in-memory save data with the contents of save.yml, discarding changes that
     * savesave has not written yet.
     */
    public void reloadSave() {
        if (saveFile == null) {
            saveFile = new File(getDataFolder(), "save.yml");
        }
        // A missing file gives an empty configuration rather than an error.
        save = YamlConfiguration.loadConfiguration(saveFile);

        InputStream defConfigStream = getResource("config.yml");
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            // The bundled config.yml becomes the defaults, so a key set there but absent from
            // save.yml reads as the bundled value.
            save.setDefaults(defConfig);
        }
        // An empty save.yml is created when missing. A failure only prints the stack trace; the
        // in-memory data still works.
        if (!saveFile.exists()) {
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns '&' color codes into section-sign codes. For example, "&7Hi" becomes "§7Hi", and an
     * '&' not followed by a valid code is left unchanged.
     */
    public String addColor(String string) {
        return ChatColor.translateAlternateColorCodes('&', string);
    }

    /**
     * Loads the save data on first use, so callers never get null after a successful reloadSave.
     */
    public FileConfiguration getSave() {
        if (save == null) {
            reloadSave();
        }
        return save;
    }

    /**
     * Clears the drops of every dying horse, not only those spawned by this plugin.
     */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (event.getEntityType().equals(EntityType.HORSE)) {
            event.getDrops().clear();
        }
    }

    /**
     * Gestion de protection des chevaux
     * Flèches
     * Autres joueurs
     *
     * @param event
     */
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // p is set from a player who hits directly or from the shooter of an arrow. For any other
        // damager it stays null.
        if (event.getEntityType().equals(EntityType.HORSE)) {
            Player p = null;
            if (event.getDamager().getType().equals(EntityType.ARROW)) {
                Arrow arrow = (Arrow) event.getDamager();
                if (arrow.getShooter() instanceof Player) {
                    p = (Player) arrow.getShooter();
                }
            }
            if (event.getDamager() instanceof Player) {
                p = (Player) event.getDamager();
            }
            Horse horse = (Horse) event.getEntity();
            // The later checks only ever cancel and never uncancel. AllowHitFree decides untamed
            // horses; tamed horses follow the settings below.
            if (!AllowHitFree && !horse.isTamed()) {
                event.setCancelled(true);
            }
            if (horse.isTamed()) {
                // With p null, for example when a mob hits the horse, equals(p) is false, so the
                // case is treated like another player hitting a tamed horse and AllowHitTamed
                // decides.
                if (horse.getOwner().equals(p)) {
                    if (!HitHisHorse) {
                        event.setCancelled(true);
                    }
                } else {
                    if (!AllowHitTamed) {
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * Gestion des interactions avec les chevaux
     * Un joueur montant un cheval sans propriétaire
     *
     * @param into
     */
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent into) {
        // Only handles right-clicks on horses. Tamed horses go through the admin bypass, then
        // owner and non-owner rules; untamed ones through MountNoOwned.
        if (into.getRightClicked().getType() == EntityType.HORSE) {
            Horse horse = (Horse) into.getRightClicked();
            if (horse.isTamed()) {
                // BYPASS ADMIN
                if (this.adminBypass) {
                    // While the bypass is on, admins and ops may use any tamed horse. Other
                    // players go on to the checks below.
                    if (into.getPlayer().hasPermission("mountme.admin") || into.getPlayer().isOp()) {
                        if (!horse.getOwner().equals(into.getPlayer())) {
                            into.getPlayer().sendMessage("§7Bypass !");
                        }
                        into.setCancelled(false);
                        return;
                    }
                }
                // FIN BYPASS ADMIN
                if (into.getPlayer() != horse.getOwner()) {
                    if (Alive.containsValue(into.getRightClicked())) {
                        into.setCancelled(true);
                        into.getPlayer().sendMessage(addColor(msg3));
                    } else {
                        if (CanMountOther == false) {
                            into.setCancelled(true);
                            into.getPlayer().sendMessage(addColor(msg3));
                        } else {
                            into.setCancelled(false);
                        }
                    }
                } // FIN AUTRE JOUEUR
                // PLAYERINTERACT
                else {
                    // When the owner clicks, the horse's equipment at that moment is recorded and
                    // saved, so a later despawn does not lose it.
                    if (horse.getInventory().getArmor() == null) {
                        getSave().set(into.getPlayer().getName() + ".horse.armor", 0);
                    } else {
                        getSave().set(into.getPlayer().getName() + ".horse.armor", horse.getInventory().getArmor().getTypeId());
                    }
                    if (horse.getInventory().getSaddle() != null) {
                        if (horse.getInventory().getSaddle().getTypeId() == 329) {
                            getSave().set(into.getPlayer().getName() + ".horse.saddle", true);
                        } else {
                            getSave().set(into.getPlayer().getName() + ".horse.saddle", false);
                        }
                    } else {
                        getSave().set(into.getPlayer().getName() + ".horse.saddle", false);
                    }
                    into.getPlayer().sendMessage(addColor(msg4));
                    savesave();
                }
            } // fin si le cheval est aprivoisé
            else {
                // With MountNoOwned true, the event is left as it is; otherwise the click is
                // cancelled and msg3 is sent.
                if (MountNoOwned == true) {
                    return;
                } else {
                    into.setCancelled(true);
                    into.getPlayer().sendMessage(addColor(msg3));
                }
            }
        } // FIN SI CHEVAL
    }

    /**
     * Blocage du spawn naturel des chevaux
     *
     * @param event
     */
    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Spawns with reason CUSTOM, which is how spawnEntity in /horse spawn is reported, always
        // go through. Any other horse spawn depends on AllowNaturalSpawning.
        if (event.getEntityType() == EntityType.HORSE) {
            if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.CUSTOM) {
            } else {
                if (!AllowNaturalSpawning) {
                    event.setCancelled(true);
                } else return;
            }
        }

    }

    /**
     * NETTOYAGE CHEVAUX
     *
     * @param quit
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent quit) {
        // When a player leaves, their horse's equipment is recorded, the entity is despawned and
        // forgotten, and the data is saved. The next /horse spawn rebuilds the horse from that
        // data.
        if (Alive.containsKey(quit.getPlayer())) {
            Horse horse = (Horse) Alive.get(quit.getPlayer());
            if (horse.getInventory().getArmor() == null) {
                getSave().set(quit.getPlayer().getName() + ".horse.armor", 0);
            } else {
                getSave().set(quit.getPlayer().getName() + ".horse.armor", horse.getInventory().getArmor().getTypeId());
            }
            if (horse.getInventory().getSaddle() != null) {
                if (horse.getInventory().getSaddle().getTypeId() == 329) {
                    getSave().set(quit.getPlayer().getName() + ".horse.saddle", true);
                } else {
                    getSave().set(quit.getPlayer().getName() + ".horse.saddle", false);
                }
            } else {
                getSave().set(quit.getPlayer().getName() + ".horse.saddle", false);
            }
            // Runs before Alive.remove because it reads the entity through Alive.get.
            deco.remove(Alive.get(quit.getPlayer()));
            horse.remove();
            Alive.get(quit.getPlayer()).remove();
            Alive.remove(quit.getPlayer());
            savesave();
        }
    }

    /**
     * Removes deco's horses one at a time, each in its own scheduled step. For a deco of size 3,
     * the first call (Max 10000) removes index 2 and schedules Max 2. That step removes index 1,
     * the next removes index 0, and the step with Max 0 reports and clears deco.
     */
    public void RemoveAllHorseP(final int start, final int Max, final Player p) {
        // Each step runs 2 ticks after the previous one, under the plugin the plugin manager
        // returns for the name "MountMe".
        Bukkit.getScheduler().scheduleSyncDelayedTask(Bukkit.getPluginManager().getPlugin("MountMe"), new Runnable() {
            @Override
            public void run() {
                // The final step reports the count saved in start and replaces deco with an empty
                // list. Until then, removed entities stay in the list.
                if (Max == 0) {
                    p.sendMessage("§7All horse where removed !");
                    p.sendMessage("§7 ( " + horsemount.this.start + " )");
                    deco = new ArrayList<Entity>();
                } else {
                    int index = 10001;
                    // Max 10000 marks the first call: it starts from the last index of deco and
                    // records the starting size.
                    if (Max == 10000) {
                        index = (deco.size()) - 1;
                        horsemount.this.start = start;
                    } else {
                        // index starts at 10001 and is never 0 here, so this branch always sets the
                        // next index to Max - 1.
                        if (index != 0) {
                            index = Max - 1;
                        }
                    }
                    // The entity is removed from the world, but its entry stays in deco until the
                    // final step resets the list.
                    deco.get(index).remove();
                    RemoveAllHorseP(start, index, p);
                }

            }
        }, 2L);
    }

}
