package org.bukkit;

/** Stand-in of the game server's materials: the ones that the plug-ins name, with their item ids. */
public enum Material {
    DIAMOND(264), BOAT(333), SADDLE(329), DIAMOND_BLOCK(57), IRON_BLOCK(42), GOLD_BLOCK(41);

    public final int id;

    Material(int id) {
        this.id = id;
    }
}
