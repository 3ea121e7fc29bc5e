package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Stand-in of the server's plug-in manager: it loads plug-ins from their plugin.yml and hands them events. */
public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method) {
    }

    private final Server server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Reads plugin.yml from a plug-in's jar or classes folder, creates its main class, gives it
     * its name and data folder, adds its commands and their aliases, and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(stream);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, server, file, loader);
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        commands.forEach((label, details) -> {
            Command command = new Command(label, plugin);
            server.commands.put(label.toLowerCase(), command);
            if (details != null && details.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> server.commands.put(alias.toString().toLowerCase(), command));
            }
        });
        plugins.put(name, plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables every plug-in and takes out its commands and listeners; returns the plug-ins that were loaded. */
    public List<JavaPlugin> disablePlugins() {
        List<JavaPlugin> disabled = new ArrayList<>(plugins.values());
        for (JavaPlugin plugin : disabled) {
            plugin.onDisable();
        }
        plugins.clear();
        server.commands.clear();
        handlers.clear();
        return disabled;
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Takes each of the listener's @EventHandler methods as a handler of its parameter's event type. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /** Runs each handler that the event fits; one that throws is logged, and the event goes on. */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                handler.plugin().getLogger().log(Level.SEVERE,
                        "Could not pass " + event.getClass().getSimpleName() + " to the plug-in", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
