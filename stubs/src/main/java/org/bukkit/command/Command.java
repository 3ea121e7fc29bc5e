package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in of a plug-in command: the name that plugin.yml declares, and the plug-in that handles it. */
public class Command {
    private final String name;
    public final JavaPlugin owner;

    public Command(String name, JavaPlugin owner) {
        this.name = name;
        this.owner = owner;
    }

    public String getName() {
        return name;
    }
}
