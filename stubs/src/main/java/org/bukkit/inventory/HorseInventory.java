package org.bukkit.inventory;

/** Stand-in of a horse's inventory: a saddle slot and an armor slot, null when empty. */
public class HorseInventory {
    private ItemStack saddle;
    private ItemStack armor;

    public ItemStack getSaddle() {
        return saddle;
    }

    public void setSaddle(ItemStack stack) {
        saddle = stack;
    }

    public ItemStack getArmor() {
        return armor;
    }

    public void setArmor(ItemStack stack) {
        armor = stack;
    }
}
