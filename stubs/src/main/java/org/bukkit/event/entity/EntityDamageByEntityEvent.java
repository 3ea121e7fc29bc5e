package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Stand-in of a hit by one entity on another; cancelling it spares the one hit. */
public class EntityDamageByEntityEvent extends EntityEvent {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee) {
        super(damagee);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
