package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.HorseInventory;

/** Stand-in of a horse: owner (which makes it tamed), inventory, age, custom name and style. */
public class Horse extends Entity {
    public enum Style {
        NONE, WHITEFIELD
    }

    private Player owner;
    private final HorseInventory inventory = new HorseInventory();
    private boolean adult;
    private String customName;
    private boolean customNameVisible;
    private Style style = Style.NONE;

    public Horse(Location location) {
        super(EntityType.HORSE, location);
    }

    public Player getOwner() {
        return owner;
    }

    public void setOwner(Player owner) {
        this.owner = owner;
    }

    /**
     * Tamed here just means having an owner, unlike Bukkit, where the tamed flag is kept apart
     * from the owner.
     */
    public boolean isTamed() {
        return owner != null;
    }

    public HorseInventory getInventory() {
        return inventory;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult() {
        adult = true;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean flag) {
        customNameVisible = flag;
    }

    /** No player goes out of range in the stand-in, so nothing is ever despawned. */
    public void setRemoveWhenFarAway(boolean remove) {
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
