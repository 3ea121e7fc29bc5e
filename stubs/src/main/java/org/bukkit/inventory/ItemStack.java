package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Stand-in of an item stack: a numeric type id and its meta. */
public class ItemStack {
    private int typeId;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        typeId = type.id;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int type) {
        typeId = type;
    }

    public ItemMeta getItemMeta() {
        return meta;
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta;
        return true;
    }
}
