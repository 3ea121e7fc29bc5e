package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Stand-in of a creature's spawn, and why it spawns; cancelling it keeps the creature out. */
public class CreatureSpawnEvent extends EntityEvent {
    public enum SpawnReason {
        NATURAL, CUSTOM
    }

    private final SpawnReason reason;

    public CreatureSpawnEvent(Entity entity, SpawnReason reason) {
        super(entity);
        this.reason = reason;
    }

    public SpawnReason getSpawnReason() {
        return reason;
    }
}
