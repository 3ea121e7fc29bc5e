package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

/** Stand-in of an entity in a world: its type, its place, and whether it is gone. */
public class Entity {
    private final EntityType type;
    private Location location;
    private boolean dead;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    /** True once the entity was removed or died. */
    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
    }
}
