/*
 * Drives the MountMe plug-in, whose /horse command (also reached as h and hor) branches on
 * subcommands, through PluginTest's helpers as players, the world and the scheduler would. A
 * player's saved name, armour and saddle flag in save.yml are put on each new horse and are
 * written back by right-click, remove, quit and horsereload; config.yml holds the messages, the
 * hit, mount and permission switches and the maximum name length. Settings change through
 * configure with server.reload, which loads a new plug-in instance, or through set; timed work
 * advances with server.scheduler.tick.
 */
package fr.zalletec.horsemount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.PluginTest;

/** 002 in the stand-in server, driven as its players, the world and the scheduler do. */
class HorsemountTest extends PluginTest {
    /**
     * The help line for spawn, whose presence in what a player is shown tells that the help was
     * printed.
     */
    private static final String SPAWN_HELP = "§e- >§6 /horse spawn§e (spawn your horse)";

    /**
     * A horse spawned straight into the world rather than through the command, so the plug-in has
     * given it no owner.
     */
    private Horse untamed() {
        return (Horse) server.world.spawnEntity(steve.getLocation(), EntityType.HORSE);
    }

    @Test
    void enableStartsMetricsWritesTheDefaultsAndRebuildsAConfigThatLacksMaximumLenght() throws Exception {
        assertEquals("[MountMe] Metrics stand-in started: statistics are not sent", server.lines.get(0));
        FileConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        // Defaults are read back from the file on disk; the path passed as message names any key
        // that fails.
        Map.ofEntries(Map.entry("message.horse.appeared", "&7Your horse is appeared !"),
                Map.entry("message.horse.HorseTeleport", "&7Your horse has been teleported to your location !"),
                Map.entry("message.horse.NoOwner", "&7You are not owner of this horse."),
                Map.entry("message.horse.PlayerInteract", "&7Contrôle Actif"),
                Map.entry("recipes.CanCraftDIAMOND", true), Map.entry("recipes.CanCraftIRON", true),
                Map.entry("recipes.CanCraftGOLD", true), Map.entry("horse.DefaultName", "&4Monture"),
                Map.entry("horse.mount.AdminBypass", false), Map.entry("horse.mount.MountNoOwned", false),
                Map.entry("horse.AllowNaturalSpawning", false), Map.entry("horse.hit.AllowHitTamed", false),
                Map.entry("horse.hit.AllowHitFree", true), Map.entry("horse.hit.HitHisHorse", true),
                Map.entry("global.usePermission.spawnHorse", false), Map.entry("global.usePermission.setName", false),
                Map.entry("global.MaximumLenght", 15))
                .forEach((path, value) -> assertEquals(value, config.get(path), path));
        assertEquals(0, data("save.yml").length());
        assertEquals(ARMOR_RECIPES, recipes());

        // writeString replaces the whole file, leaving config.yml with one changed message and
        // none of the other keys.
        Files.writeString(data("config.yml").toPath(), "message:\n  horse:\n    appeared: '&aHi'\n");
        server.reload();
        FileConfiguration rebuilt = YamlConfiguration.loadConfiguration(data("config.yml"));
        // On the reload, the config lacking global.MaximumLenght is rebuilt with the defaults, yet
        // keeps the message written above.
        assertEquals(15, rebuilt.get("global.MaximumLenght"));
        assertEquals("&aHi", rebuilt.get("message.horse.appeared"));
        assertEquals(3, recipes().size());
        horse(steve, "horse spawn");
        assertEquals("[Steve] §aHi", last());
    }

    @Test
    void helpShowsTheCommandsAndToAdminsTheAdminOnes() {
        // No arguments, help, and an unknown word such as fly all print the help, through the h
        // and hor aliases too.
        for (String line : List.of("horse", "h help", "hor fly")) {
            List<String> shown = shown(alex, line);
            assertTrue(shown.contains("[Alex] " + SPAWN_HELP), line);
            assertFalse(shown.contains("[Alex] §cAdmin Command"), line);
        }
        steve.setOp(true);
        assertTrue(shown(steve, "horse help").contains("[Steve] §cAdmin Command"));
        Player admin = server.player("Admin");
        admin.grant("mountme.admin");
        assertTrue(shown(admin, "hor").contains("[Admin] §cAdmin Command"));
    }

    @Test
    void spawnMakesASaddledHorseThenBringsItThenReplacesItOnceDead() {
        Horse horse = horse(steve, "horse spawn");
        assertSame(steve, horse.getOwner());
        assertTrue(horse.isTamed() && horse.isAdult() && horse.isCustomNameVisible());
        // A new horse is named DefaultName, then §7 and the owner's name in brackets.
        assertEquals("§4Monture§7 (Steve)", horse.getCustomName());
        assertEquals(329, horse.getInventory().getSaddle().getTypeId());
        // With nothing saved, the horse wears no armour.
        assertNull(horse.getInventory().getArmor());
        assertEquals("[Steve] §7Your horse is appeared !", last());
        assertEquals(List.of("[console] §7Only a player can use this command."), shown(server.console, "horse spawn"));

        steve.teleport(new Location(server.world, 10, 64, 5));
        // While the horse lives, spawn, here through the h alias, moves the same entity to the
        // player.
        assertSame(horse, horse(steve, "h spawn"));
        assertSame(steve.getLocation(), horse.getLocation());
        assertEquals("[Steve] §7Your horse has been teleported to your location !", last());

        horse.remove();
        Horse next = horse(steve, "horse spawn");
        assertNotSame(horse, next);
        assertEquals("§4Monture§7 (Steve)", next.getCustomName());
        assertEquals("[Steve] §7Your horse is appeared !", last());
    }

    @Test
    void everyNewHorseGetsTheSavedNameArmorAndSaddle() throws Exception {
        // Both players' entries are written before the reload, so the new instance reads them at
        // load.
        for (String player : List.of("Steve", "Alex")) {
            configure("save.yml", player + ".horse.name", "&bBlaze");
            configure("save.yml", player + ".horse.armor", 419);
            configure("save.yml", player + ".horse.saddle", false);
        }
        server.reload();
        Horse first = horse(steve, "horse spawn");
        first.remove();
        // The removed first horse, Alex's horse and Steve's replacement all carry the saved name,
        // armour id 419 and no saddle, as saddle false asks.
        for (Horse horse : List.of(first, horse(alex, "horse spawn"), horse(steve, "horse spawn"))) {
            // &b becomes §b, followed by §7 and the owner's name in brackets.
            assertEquals("§bBlaze§7 (" + horse.getOwner().getName() + ")", horse.getCustomName());
            assertEquals(419, horse.getInventory().getArmor().getTypeId());
            assertNull(horse.getInventory().getSaddle());
        }
    }

    @Test
    void spawnNeedsMountmeUseWhileSpawnHorsePermissionIsOn() throws Exception {
        set("global.usePermission.spawnHorse", true);
        // While spawnHorse is on, Alex is refused until granted mountme.use.
        assertEquals(List.of("[Alex] §4Don't have permission"), shown(alex, "horse spawn"));
        alex.grant("mountme.use");
        assertSame(alex, horse(alex, "horse spawn").getOwner());
    }

    @Test
    void setNameRenamesTheHorseWithANameUpToTheMaximum() {
        Horse horse = horse(steve, "horse spawn");
        assertEquals(List.of("[Steve] §7Action successfully"), shown(steve, "horse setName &bBlaze"));
        // setName renames the live horse as name, space, §7(owner), spaced otherwise than the
        // spawn-time name, and saves the name untranslated.
        assertEquals("§bBlaze §7(Steve)", horse.getCustomName());
        assertEquals("&bBlaze", saved("Steve.horse.name"));

        // abcdefghijklmnop has 16 characters, one over the maximum of 15, so it is refused, the
        // second line gives the reason, and the name stays.
        assertEquals("[Steve] §7Reason: §fMaximum lenght: 15", shown(steve, "horse setName abcdefghijklmnop").get(1));
        assertEquals("§bBlaze §7(Steve)", horse.getCustomName());
        // Exactly 15 characters is accepted, so the limit is inclusive.
        assertEquals(List.of("[Steve] §7Action successfully"), shown(steve, "horse setName abcdefghijklmno"));

        // setName with no name puts back the default name in the spawn-time form; what it prints
        // is not checked.
        server.dispatchCommand(steve, "horse setName");
        assertEquals("§4Monture§7 (Steve)", horse.getCustomName());
    }

    @Test
    void setNameNeedsMountmeSetnameWhileSetNamePermissionIsOn() throws Exception {
        set("global.usePermission.setName", true);
        assertEquals(List.of("[Alex] §7Error when trying to change the name", "[Alex] §7Reason : §fYou don't have permission"),
                shown(alex, "horse setName Blaze"));
        alex.grant("mountme.setname");
        assertEquals(List.of("[Alex] §7Action successfully"), shown(alex, "horse setName Blaze"));
    }

    @Test
    void removeSavesTheGearAndRemovesTheHorse() {
        // Alex has no horse, before and after Steve spawns one, so both remove attempts give these
        // two lines.
        List<String> noHorse = List.of("[Alex] §7Error when trying to remove.", "[Alex] §7Reason: §fYou don't have horse !");
        assertEquals(noHorse, shown(alex, "horse remove"));
        Horse horse = horse(steve, "horse spawn");
        // The gear is changed just before removal, so the saved values below can only come from
        // remove.
        horse.getInventory().setArmor(item(417));
        horse.getInventory().setSaddle(null);
        assertEquals(noHorse, shown(alex, "horse rem"));

        assertEquals(List.of("[Steve] §7Entity removed ! [1]"), shown(steve, "horse rem"));
        assertTrue(horse.isDead());
        assertEquals(417, saved("Steve.horse.armor"));
        assertEquals(false, saved("Steve.horse.saddle"));
    }

    @Test
    void teleportBringsTheLiveHorse() {
        // Before any spawn and again once the horse is removed, tp reports it missing, so only a
        // live horse is brought; teleport is the long form.
        List<String> notFound = List.of("[Steve] §7ERROR : horse not found. try /horse spawn");
        assertEquals(notFound, shown(steve, "horse tp"));
        Horse horse = horse(steve, "horse spawn");
        steve.teleport(new Location(server.world, 10, 64, 5));
        assertEquals(List.of("[Steve] §7Your horse has been teleported to your location !"), shown(steve, "horse teleport"));
        assertSame(steve.getLocation(), horse.getLocation());
        horse.remove();
        assertEquals(notFound, shown(steve, "horse tp"));
    }

    @Test
    void bypassLetsAdminsOnTamedHorsesWhileItIsOn() {
        Horse horse = horse(steve, "horse spawn");
        // Alex is neither op nor admin, so bypass shows Alex nothing.
        assertEquals(List.of(), shown(alex, "horse bypass"));
        Player admin = server.player("Admin");
        admin.setOp(true);
        // Each bypass call flips the global flag and reports the new value.
        assertEquals(List.of("[Admin] §cGlobal admin Bypass changed to: §ctrue"), shown(admin, "horse bypass"));
        // While it is on, the op may mount Steve's horse and sees the Bypass line, but Alex is
        // still refused.
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, horse)));
        assertFalse(cancelled(new PlayerInteractEntityEvent(admin, horse)));
        assertEquals("[Admin] §7Bypass !", last());

        assertEquals(List.of("[Admin] §cGlobal admin Bypass changed to: §cfalse"), shown(admin, "horse bypass"));
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, horse)));
    }

    @Test
    void removeAdminRemovesEverySpawnedHorseLastFirstOneEachTwoTicks() {
        // rema from a non-op prints the help instead of removing.
        assertTrue(shown(alex, "horse rema").contains("[Alex] " + SPAWN_HELP));
        steve.setOp(true);
        assertEquals(List.of("[Steve] §7Nothing to remove"), shown(steve, "horse removeAdmin"));
        Horse first = horse(alex, "horse spawn");
        Horse second = horse(steve, "horse spawn");
        assertEquals(List.of("[Steve] §cStarting (4/s)"), shown(steve, "horse rema"));

        // Tick trace: tick 1 removes nothing, tick 2 removes the last spawned horse, by tick 4 the
        // first is gone, and by tick 6 the two summary lines are the last printed.
        server.scheduler.tick();
        assertFalse(second.isDead());
        server.scheduler.tick();
        assertTrue(second.isDead());
        assertFalse(first.isDead());
        server.scheduler.tick();
        server.scheduler.tick();
        assertTrue(first.isDead());
        server.scheduler.tick();
        server.scheduler.tick();
        assertEquals(List.of("[Steve] §7All horse where removed !", "[Steve] §7 ( 2 )"),
                server.lines.subList(server.lines.size() - 2, server.lines.size()));
        assertEquals(List.of("[Steve] §7Nothing to remove"), shown(steve, "horse rema"));
        assertNotSame(second, horse(steve, "horse spawn"));
    }

    @Test
    void horsereloadWritesAndRereadsTheFilesForOpsAndReloadersAlone() throws Exception {
        horse(steve, "horse spawn");
        configure("config.yml", "message.horse.appeared", "&aBack again");
        // hs reaches horsereload; Alex without permission gets nothing, and no saddle flag has
        // been saved yet.
        assertEquals(List.of(), shown(alex, "hs"));
        assertNull(saved("Steve.horse.saddle"));

        alex.grant("Mountme.reload");
        assertEquals(List.of("[Alex] §aReload Complete"), shown(alex, "hs"));
        // horsereload saves the live horse's gear, so Steve's saddle flag is now true.
        assertEquals(true, saved("Steve.horse.saddle"));
        horse(alex, "horse spawn");
        assertEquals("[Alex] §aBack again", last());
        steve.setOp(true);
        assertEquals(List.of("[Steve] §aReload Complete"), shown(steve, "horsereload"));
    }

    @Test
    void deadHorsesDropNothing() {
        Horse horse = horse(steve, "horse spawn");
        // The drops are held in a mutable ArrayList because the death event is expected to empty
        // it; List.of would throw on removal.
        List<ItemStack> drops = new ArrayList<>(List.of(horse.getInventory().getSaddle()));
        server.pluginManager.callEvent(new EntityDeathEvent(horse, drops));
        assertEquals(List.of(), drops);
        List<ItemStack> playerDrops = new ArrayList<>(List.of(item(264)));
        // 264 is DIAMOND in Material; a player's death keeps its one drop.
        server.pluginManager.callEvent(new EntityDeathEvent(alex, playerDrops));
        assertEquals(1, playerDrops.size());
    }

    @Test
    void hitsByPlayersAndTheirArrowsFollowTheHitSettings() throws Exception {
        Horse tamed = horse(steve, "horse spawn");
        Horse wild = untamed();
        // With AllowHitTamed false, AllowHitFree true and HitHisHorse true, an arrow counts as its
        // shooter, so Steve may hit his horse directly or by arrow while Alex is cancelled either
        // way.
        assertFalse(cancelled(new EntityDamageByEntityEvent(new Arrow(alex), wild)));
        assertFalse(cancelled(new EntityDamageByEntityEvent(steve, tamed)));
        assertFalse(cancelled(new EntityDamageByEntityEvent(new Arrow(steve), tamed)));
        assertTrue(cancelled(new EntityDamageByEntityEvent(alex, tamed)));
        assertTrue(cancelled(new EntityDamageByEntityEvent(new Arrow(alex), tamed)));

        set("horse.hit.AllowHitTamed", true);
        assertFalse(cancelled(new EntityDamageByEntityEvent(alex, tamed)));
        set("horse.hit.HitHisHorse", false);
        // With HitHisHorse off, Steve's arrow is cancelled while Alex may hit, as AllowHitTamed is
        // on.
        assertTrue(cancelled(new EntityDamageByEntityEvent(new Arrow(steve), tamed)));
        assertFalse(cancelled(new EntityDamageByEntityEvent(alex, tamed)));
        set("horse.hit.AllowHitFree", false);
        assertTrue(cancelled(new EntityDamageByEntityEvent(new Arrow(alex), wild)));
    }

    @Test
    void rightClickRefusesOthersAndSavesTheOwnersGear() throws Exception {
        Horse horse = horse(steve, "horse spawn");
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, horse)));
        assertEquals("[Alex] §7You are not owner of this horse.", last());
        // The owner's right-click saves the armour id and the saddle flag, here 419 and false.
        horse.getInventory().setArmor(item(419));
        horse.getInventory().setSaddle(null);
        assertFalse(cancelled(new PlayerInteractEntityEvent(steve, horse)));
        assertEquals("[Steve] §7Contrôle Actif", last());
        assertEquals(419, saved("Steve.horse.armor"));
        assertEquals(false, saved("Steve.horse.saddle"));

        Horse wild = untamed();
        // The untamed horse is refused even to Steve while MountNoOwned is off.
        assertTrue(cancelled(new PlayerInteractEntityEvent(steve, wild)));
        assertEquals("[Steve] §7You are not owner of this horse.", last());
        // After this reload the new instance does not know the earlier horse, so Alex may mount it
        // as an unowned one, while a horse spawned afterwards is refused.
        configure("config.yml", "horse.mount.MountNoOwned", true);
        server.reload();
        assertFalse(cancelled(new PlayerInteractEntityEvent(alex, wild)));
        assertFalse(cancelled(new PlayerInteractEntityEvent(alex, horse)));
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, horse(steve, "horse spawn"))));
    }

    @Test
    void naturalSpawnsFollowAllowNaturalSpawning() throws Exception {
        assertTrue(wild().isDead());
        assertFalse(horse(steve, "horse spawn").isDead());
        set("horse.AllowNaturalSpawning", true);
        assertFalse(wild().isDead());
    }

    @Test
    void quitSavesTheGearAndRemovesTheHorseAndTheNextOneWearsIt() {
        Horse horse = horse(steve, "horse spawn");
        horse.getInventory().setArmor(item(418));
        horse.getInventory().setSaddle(null);
        // quit saves the armour and saddle flag and removes the horse; the next horse wears armour
        // 418 and no saddle.
        server.quit(steve);
        assertTrue(horse.isDead());
        assertEquals(418, saved("Steve.horse.armor"));
        assertEquals(false, saved("Steve.horse.saddle"));

        Horse next = horse(server.player("Steve"), "horse spawn");
        assertNotSame(horse, next);
        assertEquals(418, next.getInventory().getArmor().getTypeId());
        assertNull(next.getInventory().getSaddle());
    }

    @Test
    void onreloadReadsConfigAgain() throws Exception {
        // Looked up by the name MountMe; onreload is called directly, without the command.
        horsemount plugin = (horsemount) server.pluginManager.getPlugin("MountMe");
        configure("config.yml", "message.horse.appeared", "&aHere");
        plugin.onreload();
        assertEquals("&aHere", plugin.getConfig().getString("message.horse.appeared"));
    }
}
