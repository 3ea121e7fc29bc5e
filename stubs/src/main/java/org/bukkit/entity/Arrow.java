package org.bukkit.entity;

/** Stand-in of an arrow: it knows who shot it. */
public class Arrow extends Entity {
    private final Entity shooter;

    public Arrow(Entity shooter) {
        super(EntityType.ARROW, shooter.getLocation());
        this.shooter = shooter;
    }

    public Entity getShooter() {
        return shooter;
    }
}
