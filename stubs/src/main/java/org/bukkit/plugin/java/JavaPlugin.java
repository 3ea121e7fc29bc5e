package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stand-in of the game server's plug-in base class: the plug-in's data folder with its
 * config.yml, its own resources, its logger, its server, and the hooks that the server calls.
 */
public abstract class JavaPlugin {
    private Server server;
    private File file;
    private URLClassLoader loader;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server as it loads the plug-in from the file. */
    public final void init(String name, Server server, File file, URLClassLoader loader) {
        this.server = server;
        this.file = file;
        this.loader = loader;
        dataFolder = new File(server.folder, "plugins/" + name);
        logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                Throwable thrown = record.getThrown();
                server.print("[" + name + "] " + record.getMessage() + (thrown == null ? "" : ": " + thrown));
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** The plug-in's command handler: the server calls it for each command that plugin.yml declares. */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return server;
    }

    public File getFile() {
        return file;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** config.yml from the data folder, loaded on first use. */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    /** A file from the plug-in's own jar or classes folder, or null where it has none. */
    public InputStream getResource(String filename) {
        URL url = loader.findResource(filename);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }
}
