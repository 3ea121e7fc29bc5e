/*
 * Drives the MountMe plug-in through PluginTest's helpers as players, the world and reloads would,
 * checking the chat lines shown, the horses in the world, and the config.yml and save.yml files.
 * Settings change by writing config.yml or save.yml with configure and then calling server.reload,
 * which loads a new plug-in instance from its files.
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
import org.bukkit.entity.Horse;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.junit.jupiter.api.Test;

import standin.PluginTest;

/** 003 in the stand-in server, driven as its players and the world do. */
class HorsemountTest extends PluginTest {

    @Test
    void enableWritesTheDefaultsAndAddsTheRecipesThatConfigAllows() throws Exception {
        // Defaults are read back from the file on disk; Map.of takes at most ten pairs, which
        // these ten keys fill.
        FileConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        Map.of("message.horse.appeared", "&7Your horse is appeared !",
                "message.horse.HorseTeleport", "&7Your horse has been teleported to your location !",
                "message.horse.NoOwner", "&7You are not owner of this horse.",
                "message.horse.PlayerInteract", "&7Contrôle Actif",
                "recipes.CanCraftDIAMOND", true, "recipes.CanCraftIRON", true, "recipes.CanCraftGOLD", true,
                "horse.DefaultName [ NO WORK ]", "&4Mount of&c {PLAYER}",
                "horse.mount.AdminBypass", false, "horse.mount.MountNoOwned", false)
                .forEach((path, value) -> assertEquals(value, config.get(path), path));
        // Nothing is saved after enabling; File.length gives 0 for an empty or a missing save.yml.
        assertEquals(0, data("save.yml").length());
        assertEquals(ARMOR_RECIPES, recipes());

        configure("config.yml", "recipes.CanCraftIRON", false);
        server.reload();
        // Entries 0 and 2 remaining means the iron recipe is the second of ARMOR_RECIPES.
        assertEquals(List.of(ARMOR_RECIPES.get(0), ARMOR_RECIPES.get(2)), recipes());
    }

    @Test
    void horseSpawnsAnOwnedHorseThenBringsItThenReplacesItOnceDead() throws Exception {
        // Armour saved before the reload is read by the new instance, so the first horse wears id
        // 419 and its replacement too.
        configure("save.yml", "Steve.horse.armor", 419);
        server.reload();
        Horse horse = horse(steve, "horse");
        assertSame(steve, horse.getOwner());
        assertTrue(horse.isTamed() && horse.isAdult() && horse.isCustomNameVisible());
        assertEquals("§6Steve's Horse", horse.getCustomName());
        // 329 is the SADDLE id in Material.
        assertEquals(329, horse.getInventory().getSaddle().getTypeId());
        assertEquals(419, horse.getInventory().getArmor().getTypeId());
        assertEquals("[Steve] §7Your horse is appeared !", last());

        steve.teleport(new Location(server.world, 10, 64, 5));
        // With the horse alive, /horse moves the same entity to the player instead of spawning
        // another.
        assertSame(horse, horse(steve, "horse"));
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
    void everyHitOnAHorseIsCancelled() {
        // Every hit on a horse is cancelled, the owner's on his own horse and an arrow on the
        // horse from wild() alike, while a hit on a player goes through.
        assertTrue(cancelled(new EntityDamageByEntityEvent(steve, horse(steve, "horse"))));
        assertTrue(cancelled(new EntityDamageByEntityEvent(new Arrow(alex), wild())));
        assertFalse(cancelled(new EntityDamageByEntityEvent(alex, steve)));
    }

    @Test
    void rightClickRefusesOthersAndSavesTheOwnersArmor() {
        Horse horse = horse(steve, "horse");
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, horse)));
        assertEquals("[Alex] §7You are not owner of this horse.", last());

        assertFalse(cancelled(new PlayerInteractEntityEvent(steve, horse)));
        assertEquals("[Steve] §7Contrôle Actif", last());
        // The owner's right-click saves the armour id, 0 while the horse wears none, then 417 once
        // it is given armour.
        assertEquals(0, saved("Steve.horse.armor"));
        horse.getInventory().setArmor(item(417));
        // Fired directly since only the save is checked.
        server.pluginManager.callEvent(new PlayerInteractEntityEvent(steve, horse));
        assertEquals(417, saved("Steve.horse.armor"));
    }

    @Test
    void untrackedHorsesAreRefusedUnlessMountNoOwned() throws Exception {
        Horse wild = wild();
        // The horse from wild() is refused with the not-owner message until MountNoOwned is turned
        // on by a reload.
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, wild)));
        assertEquals("[Alex] §7You are not owner of this horse.", last());

        configure("config.yml", "horse.mount.MountNoOwned", true);
        server.reload();
        assertFalse(cancelled(new PlayerInteractEntityEvent(alex, wild)));
    }

    @Test
    void quitSavesTheArmorAndRemovesTheHorseAndTheNextOneWearsIt() {
        Horse horse = horse(steve, "horse");
        horse.getInventory().setArmor(item(418));
        // server.quit fires the quit event and then drops Steve, so server.player("Steve") makes a
        // new Player who gets a new horse wearing the saved armour.
        server.quit(steve);
        assertTrue(horse.isDead());
        assertEquals(418, saved("Steve.horse.armor"));

        Horse next = horse(server.player("Steve"), "horse");
        assertNotSame(horse, next);
        assertEquals(418, next.getInventory().getArmor().getTypeId());
        assertEquals("[Steve] §7Your horse is appeared !", last());
    }

    @Test
    void onreloadReadsConfigAgain() throws Exception {
        // onreload is called directly on the instance found by the name MountMe.
        horsemount plugin = (horsemount) server.pluginManager.getPlugin("MountMe");
        configure("config.yml", "message.horse.appeared", "&aHere");
        plugin.onreload();
        assertEquals("&aHere", plugin.getConfig().getString("message.horse.appeared"));
    }
}
