/*
 * Drives the MountMe plug-in through PluginTest's helpers as players, the world and reloads would,
 * and checks what can be observed: the chat lines shown, the horses in the world, and the
 * config.yml and save.yml files. Settings change either through configure followed by
 * server.reload, which loads a new plug-in instance from its files, or through set.
 */
package fr.zalletec.horsemount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.junit.jupiter.api.Test;

import standin.PluginTest;

/** 001 in the stand-in server, driven as its players and the world do. */
class HorsemountTest extends PluginTest {

    @Test
    void enableStartsMetricsWritesTheDefaultsAndAddsTheRecipesThatConfigAllows() throws Exception {
        // The metrics line must be the very first line printed, so enabling starts metrics before
        // anything else prints.
        assertEquals("[MountMe] Metrics stand-in started: statistics are not sent", server.lines.get(0));
        // The defaults are read back from the file on disk rather than the loaded config, which
        // proves they were written.
        FileConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        // The brackets and spaces in "horse.DefaultName [ NO WORK ]" are part of the key and are
        // matched as written; the path passed as message names any key that fails.
        Map.ofEntries(Map.entry("message.horse.appeared", "&7Your horse is appeared !"),
                Map.entry("message.horse.HorseTeleport", "&7Your horse has been teleported to your location !"),
                Map.entry("message.horse.NoOwner", "&7You are not owner of this horse."),
                Map.entry("message.horse.PlayerInteract", "&7Contrôle Actif"),
                Map.entry("recipes.CanCraftDIAMOND", true), Map.entry("recipes.CanCraftIRON", true),
                Map.entry("recipes.CanCraftGOLD", true), Map.entry("horse.DefaultName [ NO WORK ]", "&4Mount of&c {PLAYER}"),
                Map.entry("horse.mount.AdminBypass", false), Map.entry("horse.mount.MountNoOwned", false),
                Map.entry("horse.AllowNaturalSpawning", false), Map.entry("horse.hit.AllowHitTamed", false),
                Map.entry("horse.hit.AllowHitFree", true), Map.entry("horse.hit.HitHisHorse", true))
                .forEach((path, value) -> assertEquals(value, config.get(path), path));
        assertEquals(0, data("save.yml").length());
        assertEquals(ARMOR_RECIPES, recipes());

        // subList(1, 3) keeps entries 1 and 2, so turning the diamond flag off must drop exactly
        // the first recipe of ARMOR_RECIPES.
        configure("config.yml", "recipes.CanCraftDIAMOND", false);
        // reload clears the server's recipes before loading the plug-in again, so only the recipes
        // the new instance adds remain.
        server.reload();
        assertEquals(ARMOR_RECIPES.subList(1, 3), recipes());
    }

    @Test
    void horseSpawnsAnOwnedHorseThenBringsItThenReplacesItOnceDead() throws Exception {
        // Armour written to save.yml before the reload is read by the new instance, so the first
        // horse already wears id 419.
        configure("save.yml", "Steve.horse.armor", 419);
        server.reload();
        Horse horse = horse(steve, "horse");
        assertSame(steve, horse.getOwner());
        assertTrue(horse.isTamed() && horse.isAdult() && horse.isCustomNameVisible());
        assertEquals("§6Steve's Horse", horse.getCustomName());
        // 329 is the SADDLE id in Material, so the horse comes saddled.
        assertEquals(329, horse.getInventory().getSaddle().getTypeId());
        assertEquals(419, horse.getInventory().getArmor().getTypeId());
        assertEquals("[Steve] §7Your horse is appeared !", last());

        steve.teleport(new Location(server.world, 10, 64, 5));
        // With the horse alive, a second /horse moves that same entity instead of spawning
        // another.
        assertSame(horse, horse(steve, "horse"));
        // assertSame holds only if the horse is given the player's own Location object.
        assertSame(steve.getLocation(), horse.getLocation());
        assertEquals("[Steve] §7Your horse has been teleported to your location !", last());

        horse.remove();
        Horse next = horse(steve, "horse");
        assertNotSame(horse, next);
        assertEquals(Horse.Style.WHITEFIELD, next.getStyle());
        assertEquals(419, next.getInventory().getArmor().getTypeId());
        assertEquals("[Steve] §7Your horse is appeared !", last());

        assertSame(alex, horse(alex, "horse").getOwner());
    }

    @Test
    void horsereloadRereadsTheFilesForOpsAndReloadersAlone() throws Exception {
        configure("config.yml", "message.horse.appeared", "&aBack again");
        configure("save.yml", "Alex.horse.armor", 417);
        // An empty list means Alex, who is neither op nor holds the permission, is shown nothing
        // and nothing is reread.
        assertEquals(List.of(), shown(alex, "horsereload"));

        alex.grant("Mountme.reload");
        assertEquals(List.of("[Alex] §aReload Complete"), shown(alex, "horsereload"));
        assertEquals(417, horse(alex, "horse").getInventory().getArmor().getTypeId());
        assertEquals("[Alex] §aBack again", last());

        steve.setOp(true);
        assertEquals(List.of("[Steve] §aReload Complete"), shown(steve, "horsereload"));
    }

    @Test
    void hitsFollowTheHitSettings() throws Exception {
        Horse tamed = horse(steve, "horse");
        Horse wild = (Horse) server.world.spawnEntity(steve.getLocation(), EntityType.HORSE);
        // With the defaults AllowHitTamed false, AllowHitFree true and HitHisHorse true, a hit on
        // the untamed horse goes through, while hits on the tamed one are cancelled, the owner's
        // and an arrow's too, so AllowHitTamed false outranks HitHisHorse.
        assertFalse(cancelled(new EntityDamageByEntityEvent(alex, wild)));
        assertTrue(cancelled(new EntityDamageByEntityEvent(alex, tamed)));
        assertTrue(cancelled(new EntityDamageByEntityEvent(steve, tamed)));
        assertTrue(cancelled(new EntityDamageByEntityEvent(new Arrow(alex), tamed)));

        set("horse.hit.AllowHitTamed", true);
        // With AllowHitTamed on, anyone may hit the tamed horse; turning HitHisHorse off then
        // cancels only the owner's hits.
        assertFalse(cancelled(new EntityDamageByEntityEvent(alex, tamed)));
        assertFalse(cancelled(new EntityDamageByEntityEvent(steve, tamed)));
        set("horse.hit.HitHisHorse", false);
        assertTrue(cancelled(new EntityDamageByEntityEvent(steve, tamed)));
        assertFalse(cancelled(new EntityDamageByEntityEvent(alex, tamed)));

        set("horse.hit.AllowHitFree", false);
        assertTrue(cancelled(new EntityDamageByEntityEvent(alex, wild)));
    }

    @Test
    void rightClickRefusesOthersAndSavesTheOwnersArmor() throws Exception {
        Horse horse = horse(steve, "horse");
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, horse)));
        assertEquals("[Alex] §7You are not owner of this horse.", last());

        assertFalse(cancelled(new PlayerInteractEntityEvent(steve, horse)));
        assertEquals("[Steve] §7Contrôle Actif", last());
        // The owner's right-click saves the armour id; 0 is saved while the horse wears no armour.
        assertEquals(0, saved("Steve.horse.armor"));
        horse.getInventory().setArmor(item(417));
        server.pluginManager.callEvent(new PlayerInteractEntityEvent(steve, horse));
        assertEquals(417, saved("Steve.horse.armor"));

        Horse wild = (Horse) server.world.spawnEntity(steve.getLocation(), EntityType.HORSE);
        // An untamed horse is refused by default; MountNoOwned opens it to anyone, yet Steve's
        // owned horse stays refused to Alex.
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, wild)));
        set("horse.mount.MountNoOwned", true);
        assertFalse(cancelled(new PlayerInteractEntityEvent(alex, wild)));
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, horse)));
    }

    @Test
    void naturalSpawnsFollowAllowNaturalSpawning() throws Exception {
        // The horse from wild() is dead while AllowNaturalSpawning is false and alive once it is
        // true; one spawned by /horse stays alive.
        assertTrue(wild().isDead());
        assertFalse(horse(steve, "horse").isDead());
        set("horse.AllowNaturalSpawning", true);
        assertFalse(wild().isDead());
    }

    @Test
    void quitSavesTheArmorAndRemovesTheHorseAndTheNextOneWearsIt() {
        Horse horse = horse(steve, "horse");
        horse.getInventory().setArmor(item(418));
        // server.quit fires the quit event before dropping Steve from the player map, so
        // server.player("Steve") below makes a new Player object that joins at the world's spawn.
        server.quit(steve);
        assertTrue(horse.isDead());
        assertEquals(418, saved("Steve.horse.armor"));

        Horse next = horse(server.player("Steve"), "horse");
        assertNotSame(horse, next);
        assertEquals(418, next.getInventory().getArmor().getTypeId());
        assertEquals("[Steve] §7Your horse is appeared !", last());
    }

    @Test
    void riddenStrayHorsesWithAShownNameAreRemoved() throws Exception {
        Horse stray = horse(steve, "horse");
        // reload makes a new plug-in instance, so the horse spawned before it is no longer one the
        // plug-in tracks.
        server.reload();
        Horse tracked = horse(steve, "horse");
        Horse plain = (Horse) server.world.spawnEntity(steve.getLocation(), EntityType.HORSE);
        for (Horse horse : List.of(stray, tracked, plain)) {
            // Each horse gets a move event; only the untracked horse that shows its name is
            // removed, while the tracked one and the unnamed plain one stay.
            server.pluginManager.callEvent(new VehicleMoveEvent(horse));
        }
        assertTrue(stray.isDead());
        assertFalse(tracked.isDead());
        assertFalse(plain.isDead());
    }

    @Test
    void onreloadReadsConfigAgain() throws Exception {
        horsemount plugin = (horsemount) server.pluginManager.getPlugin("MountMe");
        configure("config.yml", "message.horse.appeared", "&aHere");
        plugin.onreload();
        assertEquals("&aHere", plugin.getConfig().getString("message.horse.appeared"));
    }
}
