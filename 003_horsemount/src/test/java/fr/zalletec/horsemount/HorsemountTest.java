package fr.zalletec.horsemount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 003 loaded from its plugin.yml into the stand-in server, driven as its players and the world do. */
class HorsemountTest {
    @TempDir
    File folder;
    Server server;
    Player steve;
    Player alex;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        server.pluginManager.loadPlugin(new File("target/classes"));
        steve = server.player("Steve");
        alex = server.player("Alex");
    }

    private File data(String name) {
        return new File(folder, "plugins/MountMe/" + name);
    }

    private void configure(String file, String path, Object value) throws IOException {
        FileConfiguration config = YamlConfiguration.loadConfiguration(data(file));
        config.set(path, value);
        config.save(data(file));
    }

    private String last() {
        return server.lines.get(server.lines.size() - 1);
    }

    private Horse horse(Player player) {
        server.dispatchCommand(player, "horse");
        return (Horse) server.world.entities.get(server.world.entities.size() - 1);
    }

    private Horse wild() {
        return (Horse) server.world.spawn(new Horse(new Location(server.world, 0, 64, 0)), SpawnReason.NATURAL);
    }

    private boolean cancelled(Event event) {
        server.pluginManager.callEvent(event);
        return event.isCancelled();
    }

    private static ItemStack item(int id) {
        ItemStack item = new ItemStack(Material.DIAMOND);
        item.setTypeId(id);
        return item;
    }

    @Test
    void enableWritesTheDefaultsAndAddsTheRecipesThatConfigAllows() throws Exception {
        FileConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        Map.of("message.horse.appeared", "&7Your horse is appeared !",
                "message.horse.HorseTeleport", "&7Your horse has been teleported to your location !",
                "message.horse.NoOwner", "&7You are not owner of this horse.",
                "message.horse.PlayerInteract", "&7Contrôle Actif",
                "recipes.CanCraftDIAMOND", true, "recipes.CanCraftIRON", true, "recipes.CanCraftGOLD", true,
                "horse.DefaultName [ NO WORK ]", "&4Mount of&c {PLAYER}",
                "horse.mount.AdminBypass", false, "horse.mount.MountNoOwned", false)
                .forEach((path, value) -> assertEquals(value, config.get(path), path));
        assertEquals(0, data("save.yml").length());
        assertEquals(List.of("419 §bDiamond horse Armor llb,bbb,bbb {b=DIAMOND_BLOCK}",
                "417 §7Iron horse Armor llb,bbb,bbb {b=IRON_BLOCK}",
                "418 §6Armure Or de Monture llb,bbb,bbb {b=GOLD_BLOCK}"),
                server.recipes.stream().map(recipe -> recipe.getResult().getTypeId() + " "
                        + recipe.getResult().getItemMeta().getDisplayName() + " " + String.join(",", recipe.getShape())
                        + " " + recipe.getIngredientMap()).toList());

        configure("config.yml", "recipes.CanCraftIRON", false);
        server.reload();
        assertEquals(List.of(419, 418), server.recipes.stream().map(recipe -> recipe.getResult().getTypeId()).toList());
    }

    @Test
    void horseSpawnsAnOwnedHorseThenBringsItThenReplacesItOnceDead() throws Exception {
        configure("save.yml", "Steve.horse.armor", 419);
        server.reload();
        Horse horse = horse(steve);
        assertSame(steve, horse.getOwner());
        assertTrue(horse.isTamed() && horse.isAdult() && horse.isCustomNameVisible());
        assertEquals("§6Steve's Horse", horse.getCustomName());
        assertEquals(329, horse.getInventory().getSaddle().getTypeId());
        assertEquals(419, horse.getInventory().getArmor().getTypeId());
        assertEquals("[Steve] §7Your horse is appeared !", last());

        steve.teleport(new Location(server.world, 10, 64, 5));
        assertSame(horse, horse(steve));
        assertSame(steve.getLocation(), horse.getLocation());
        assertEquals("[Steve] §7Your horse has been teleported to your location !", last());

        horse.remove();
        Horse next = horse(steve);
        assertNotSame(horse, next);
        assertEquals(Horse.Style.WHITEFIELD, next.getStyle());
        assertEquals(419, next.getInventory().getArmor().getTypeId());
        assertEquals("[Steve] §7Your horse is appeared !", last());

        assertSame(alex, horse(alex).getOwner());
    }

    @Test
    void everyHitOnAHorseIsCancelled() {
        assertTrue(cancelled(new EntityDamageByEntityEvent(steve, horse(steve))));
        assertTrue(cancelled(new EntityDamageByEntityEvent(new Arrow(alex), wild())));
        assertFalse(cancelled(new EntityDamageByEntityEvent(alex, steve)));
    }

    @Test
    void rightClickRefusesOthersAndSavesTheOwnersArmor() {
        Horse horse = horse(steve);
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, horse)));
        assertEquals("[Alex] &7You are not owner of this horse.", last());

        assertFalse(cancelled(new PlayerInteractEntityEvent(steve, horse)));
        assertEquals("[Steve] §7Contrôle Actif", last());
        assertEquals(0, YamlConfiguration.loadConfiguration(data("save.yml")).get("Steve.horse.armor"));
        horse.getInventory().setArmor(item(417));
        server.pluginManager.callEvent(new PlayerInteractEntityEvent(steve, horse));
        assertEquals(417, YamlConfiguration.loadConfiguration(data("save.yml")).get("Steve.horse.armor"));
    }

    @Test
    void untrackedHorsesAreRefusedUnlessMountNoOwned() throws Exception {
        Horse wild = wild();
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, wild)));
        assertEquals("[Alex] &7You are not owner of this horse.", last());

        configure("config.yml", "horse.mount.MountNoOwned", true);
        server.reload();
        assertFalse(cancelled(new PlayerInteractEntityEvent(alex, wild)));
    }

    @Test
    void quitSavesTheArmorAndRemovesTheHorseAndTheNextOneWearsIt() {
        Horse horse = horse(steve);
        horse.getInventory().setArmor(item(418));
        server.quit(steve);
        assertTrue(horse.isDead());
        assertEquals(418, YamlConfiguration.loadConfiguration(data("save.yml")).get("Steve.horse.armor"));

        Horse next = horse(server.player("Steve"));
        assertNotSame(horse, next);
        assertEquals(418, next.getInventory().getArmor().getTypeId());
        assertEquals("[Steve] §7Your horse is appeared !", last());
    }

    @Test
    void onreloadReadsConfigAgain() throws Exception {
        horsemount plugin = (horsemount) server.pluginManager.getPlugin("MountMe");
        configure("config.yml", "message.horse.appeared", "&aHere");
        plugin.onreload();
        assertEquals("&aHere", plugin.getConfig().getString("message.horse.appeared"));
    }
}
