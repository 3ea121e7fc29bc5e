package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in of the game server's static entry point: it hands on the running stand-in server's parts. */
public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }
}
