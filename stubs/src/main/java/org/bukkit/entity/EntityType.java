package org.bukkit.entity;

/** Stand-in of the game server's entity types: the ones that the plug-ins and the stand-in use. */
public enum EntityType {
    HORSE, ARROW, PLAYER
}
