package org.bukkit.event;

/** Stand-in of the game server's mark on a class whose @EventHandler methods take events. */
public interface Listener {
}
