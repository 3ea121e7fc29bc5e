package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in of the game server that hosts the plug-ins: one world, its players, the recipes and
 * commands that plug-ins add, and the console. What it prints goes to standard output and to lines.
 */
public class Server {
    public final File folder;
    public final World world = new World(this);
    public final PluginManager pluginManager = new PluginManager(this);
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final List<ShapedRecipe> recipes = new ArrayList<>();
    /** Command names and aliases, lower case, to the command that they reach. */
    public final Map<String, Command> commands = new HashMap<>();
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final List<String> lines = new ArrayList<>();

    /** The server's console: it may run every command, and what it is sent is printed. */
    public final CommandSender console = new CommandSender() {
        public boolean isOp() {
            return true;
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public void sendMessage(String message) {
            print("[console] " + message);
        }
    };

    /** A server whose plug-ins keep their data in plugins/ under the folder. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public void print(String line) {
        System.out.println(line);
        lines.add(line);
    }

    public boolean addRecipe(ShapedRecipe recipe) {
        return recipes.add(recipe);
    }

    /** The named player; one who is not on the server joins it at the world's spawn. */
    public Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, new Location(world, 0, 64, 0)));
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    /** Runs a command line, as typed without its slash; an error in the plug-in is printed. */
    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            print("Unknown command: /" + words[0]);
            return;
        }
        try {
            command.owner.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            print("An internal error occurred while attempting to perform /" + words[0] + ": " + e);
        }
    }

    /** As a server's reload: the plug-ins are disabled, then loaded again from their files as new instances. */
    public void reload() throws Exception {
        List<JavaPlugin> loaded = pluginManager.disablePlugins();
        recipes.clear();
        for (JavaPlugin plugin : loaded) {
            pluginManager.loadPlugin(plugin.getFile());
        }
    }
}
