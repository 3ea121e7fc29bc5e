package fr.zalletec.horsemount;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in of the statistics client: its server can't be had here, so it sends nothing and says so. */
public class Metrics {
    private final JavaPlugin plugin;

    public Metrics(JavaPlugin plugin) throws IOException {
        this.plugin = plugin;
    }

    public boolean start() throws IOException {
        plugin.getLogger().info("Metrics stand-in started: statistics are not sent");
        return true;
    }
}
