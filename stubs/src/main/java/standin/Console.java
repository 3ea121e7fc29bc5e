package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Start of the stand-in server: it loads the plug-in jar that it is given, with its data in
 * plugins/ under the folder it runs in, then reads lines from standard input as the players and
 * the world act, and prints all that comes back. At the end of the input it disables the plug-in.
 */
public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server(new File("."));
        server.pluginManager.loadPlugin(new File(args[0]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            try {
                run(server, line.trim());
                // Every task still waiting runs before the next input line is read, however long
                // its delay, unlike a real server, where a delayed task waits its number of ticks
                // at about twenty ticks a second.
                server.scheduler.runAll();
            } catch (Exception e) {
                server.print("error: " + e.getMessage());
            }
        }
        server.pluginManager.disablePlugins();
    }

    private static void run(Server server, String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            case "op" -> server.player(word(words, 1)).setOp(true);
            case "spawn" -> {
                if (!word(words, 1).equals("wild")) {
                    throw new IllegalArgumentException("can't read: " + line);
                }
                Entity horse = server.world.spawn(new Horse(new Location(server.world, 0, 64, 0)), SpawnReason.NATURAL);
                server.print("stayed: " + !horse.isDead());
            }
            case "kill" -> {
                Horse horse = horse(server, word(words, 1));
                List<ItemStack> drops = new ArrayList<>();
                for (ItemStack item : new ItemStack[] {horse.getInventory().getSaddle(), horse.getInventory().getArmor()}) {
                    if (item != null) {
                        drops.add(item);
                    }
                }
                horse.remove();
                call(server, new EntityDeathEvent(horse, drops));
                server.print("drops left: " + drops.stream().map(ItemStack::getTypeId).toList());
            }
            case "horses" -> {
                for (Entity entity : server.world.entities) {
                    if (entity instanceof Horse h) {
                        server.print("horse owner=" + (h.isTamed() ? h.getOwner().getName() : "-") + " tamed=" + h.isTamed()
                                + " name=" + h.getCustomName() + " shown=" + h.isCustomNameVisible()
                                + " saddle=" + id(h.getInventory().getSaddle()) + " armor=" + id(h.getInventory().getArmor())
                                + " style=" + h.getStyle() + " adult=" + h.isAdult() + " at=" + h.getLocation() + " dead=" + h.isDead());
                    }
                }
            }
            case "recipes" -> {
                for (ShapedRecipe recipe : server.recipes) {
                    server.print("recipe " + recipe.getResult().getTypeId() + " " + recipe.getResult().getItemMeta().getDisplayName()
                            + " shape=" + String.join("/", recipe.getShape()) + " ingredients=" + recipe.getIngredientMap());
                }
            }
            case "reload" -> server.reload();
            default -> {
                if (words[0].startsWith("/")) {
                    server.dispatchCommand(server.console, line.substring(1));
                } else {
                    act(server, server.player(words[0]), words, line);
                }
            }
        }
    }

    /** A line that starts with a player's name: what that player does. */
    private static void act(Server server, Player player, String[] words, String line) {
        String verb = word(words, 1);
        if (verb.startsWith("/")) {
            server.dispatchCommand(player, line.substring(line.indexOf('/') + 1));
            return;
        }
        switch (verb) {
            case "walk" -> player.teleport(new Location(server.world,
                    Double.parseDouble(word(words, 2)), Double.parseDouble(word(words, 3)), Double.parseDouble(word(words, 4))));
            case "equip" -> {
                Horse horse = horse(server, player.getName());
                int id = Integer.parseInt(word(words, 3));
                ItemStack item = null;
                if (id != 0) {
                    item = new ItemStack(Material.SADDLE);
                    item.setTypeId(id);
                }
                switch (word(words, 2)) {
                    case "saddle" -> horse.getInventory().setSaddle(item);
                    case "armor" -> horse.getInventory().setArmor(item);
                    default -> throw new IllegalArgumentException("can't read: " + line);
                }
            }
            case "rightclick" -> server.print("cancelled: " + call(server, new PlayerInteractEntityEvent(player, horse(server, word(words, 2)))));
            case "hit" -> server.print("cancelled: " + call(server, new EntityDamageByEntityEvent(player, horse(server, word(words, 2)))));
            case "shoot" -> server.print("cancelled: "
                    + call(server, new EntityDamageByEntityEvent(new Arrow(player), horse(server, word(words, 2)))));
            case "ride" -> {
                Horse horse = horse(server, word(words, 2));
                call(server, new VehicleMoveEvent(horse));
                server.print("still there: " + !horse.isDead());
            }
            case "quit" -> server.quit(player);
            default -> throw new IllegalArgumentException("can't read: " + line);
        }
    }

    /** Hands the event to the plug-ins; tells whether they cancelled it. */
    private static boolean call(Server server, Event event) {
        server.pluginManager.callEvent(event);
        return event.isCancelled();
    }

    /** A player's newest live horse, or with "wild" the newest live untamed one. */
    private static Horse horse(Server server, String target) {
        List<Entity> entities = server.world.entities;
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.get(i) instanceof Horse h && !h.isDead()
                    && (target.equals("wild") ? !h.isTamed() : h.isTamed() && h.getOwner().getName().equals(target))) {
                return h;
            }
        }
        throw new IllegalArgumentException("no live horse for " + target);
    }

    private static String word(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("can't read: " + String.join(" ", words));
        }
        return words[index];
    }

    private static int id(ItemStack item) {
        return item == null ? 0 : item.getTypeId();
    }
}
