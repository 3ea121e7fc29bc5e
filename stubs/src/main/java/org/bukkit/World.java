package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.event.entity.CreatureSpawnEvent;

/** Stand-in of a game world: it holds every entity spawned in it, removed ones included. */
public class World {
    public final Server server;
    public final List<Entity> entities = new ArrayList<>();

    World(Server server) {
        this.server = server;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type == EntityType.HORSE ? new Horse(location) : new Entity(type, location);
        return spawn(entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
    }

    /** Adds the entity and tells the plug-ins of its spawn; a cancelled spawn removes it. */
    public Entity spawn(Entity entity, CreatureSpawnEvent.SpawnReason reason) {
        entities.add(entity);
        CreatureSpawnEvent event = new CreatureSpawnEvent(entity, reason);
        server.pluginManager.callEvent(event);
        if (event.isCancelled()) {
            entity.remove();
        }
        return entity;
    }
}
