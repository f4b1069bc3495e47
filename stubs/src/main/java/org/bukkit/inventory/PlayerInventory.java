// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.inventory;

public interface PlayerInventory {
    /** An air stack when the hand is empty. */
    ItemStack getItemInMainHand();
    ItemStack getItemInOffHand();
    ItemStack getItem(EquipmentSlot slot);
    /** Null empties the slot. */
    void setItem(EquipmentSlot slot, ItemStack item);
}
