package org.bukkit.inventory.meta;

/** Stand-in of an item's meta: its display name. */
public class ItemMeta {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }
}
