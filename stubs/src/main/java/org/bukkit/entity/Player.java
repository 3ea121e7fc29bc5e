package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/** Stand-in of a player: name, place, op flag and granted permissions; what they are sent is printed. */
public class Player extends Entity implements CommandSender {
    private final String name;
    private boolean op;
    private final Set<String> permissions = new HashSet<>();

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    /** Gives the player a permission node, as a permissions plug-in would. */
    public void grant(String name) {
        permissions.add(name);
    }

    public boolean hasPermission(String name) {
        return op || permissions.contains(name);
    }

    public void sendMessage(String message) {
        getWorld().server.print("[" + name + "] " + message);
    }
}
