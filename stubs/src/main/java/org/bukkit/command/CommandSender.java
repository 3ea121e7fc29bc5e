package org.bukkit.command;

/** Stand-in of whoever runs a command: a player or the console. */
public interface CommandSender {
    boolean isOp();

    boolean hasPermission(String name);

    void sendMessage(String message);
}
