package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** Stand-in of a ridden entity's move. */
public class VehicleMoveEvent extends Event {
    /**
     * Unlike Bukkit's, this event carries no from or to location.
     */
    private final Entity vehicle;

    public VehicleMoveEvent(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public Entity getVehicle() {
        return vehicle;
    }
}
