package standin;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the plug-ins' tests: the module's plug-in loaded from its plugin.yml into a new
 * stand-in server in a folder of its own, with two players, Steve and Alex.
 */
public abstract class PluginTest {
    /** The three armor recipes, as recipes() gives them. */
    protected static final List<String> ARMOR_RECIPES = List.of("419 §bDiamond horse Armor llb,bbb,bbb {b=DIAMOND_BLOCK}",
            "417 §7Iron horse Armor llb,bbb,bbb {b=IRON_BLOCK}", "418 §6Armure Or de Monture llb,bbb,bbb {b=GOLD_BLOCK}");

    @TempDir
    protected File folder;
    protected Server server;
    protected Player steve;
    protected Player alex;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        server.pluginManager.loadPlugin(new File("target/classes"));
        steve = server.player("Steve");
        alex = server.player("Alex");
    }

    protected File data(String name) {
        return new File(folder, "plugins/MountMe/" + name);
    }

    /** Sets a value in one of the plug-in's files, as a server's owner edits it. */
    protected void configure(String file, String path, Object value) throws IOException {
        FileConfiguration config = YamlConfiguration.loadConfiguration(data(file));
        config.set(path, value);
        config.save(data(file));
    }

    /** Writes a setting to config.yml and has the console run /horsereload. */
    protected void set(String path, Object value) throws IOException {
        configure("config.yml", path, value);
        server.dispatchCommand(server.console, "horsereload");
    }

    protected Object saved(String path) {
        return YamlConfiguration.loadConfiguration(data("save.yml")).get(path);
    }

    protected String last() {
        return server.lines.get(server.lines.size() - 1);
    }

    /** What running the command line makes the server print. */
    protected List<String> shown(CommandSender sender, String commandLine) {
        int from = server.lines.size();
        server.dispatchCommand(sender, commandLine);
        return List.copyOf(server.lines.subList(from, server.lines.size()));
    }

    /** The player runs the command line; gives the newest horse in the world. */
    protected Horse horse(Player player, String commandLine) {
        server.dispatchCommand(player, commandLine);
        return (Horse) server.world.entities.get(server.world.entities.size() - 1);
    }

    /** Each recipe as result id, display name, shape and ingredients. */
    protected List<String> recipes() {
        return server.recipes.stream().map(recipe -> recipe.getResult().getTypeId() + " "
                + recipe.getResult().getItemMeta().getDisplayName() + " " + String.join(",", recipe.getShape())
                + " " + recipe.getIngredientMap()).toList();
    }

    protected Horse wild() {
        return (Horse) server.world.spawn(new Horse(new Location(server.world, 0, 64, 0)), SpawnReason.NATURAL);
    }

    protected boolean cancelled(Event event) {
        server.pluginManager.callEvent(event);
        return event.isCancelled();
    }

    protected static ItemStack item(int id) {
        ItemStack item = new ItemStack(Material.DIAMOND);
        item.setTypeId(id);
        return item;
    }
}
