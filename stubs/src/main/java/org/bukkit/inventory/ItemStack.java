// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps only type, enchantments and damage, with no amount; getItemMeta always gives a Damageable,
 * even for air where Paper gives null, and setItemMeta logs each damage change.
 */
public class ItemStack {
    private final Material type;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private int damage;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public int getEnchantmentLevel(Enchantment e) { return enchantments.getOrDefault(e, 0); }
    public Map<Enchantment, Integer> getEnchantments() { return Map.copyOf(enchantments); }
    public void addUnsafeEnchantment(Enchantment e, int level) { enchantments.put(e, level); }

    /** A copy: changes reach the item only through setItemMeta. */
    public ItemMeta getItemMeta() { return new Meta(damage); }

    public boolean setItemMeta(ItemMeta meta) {
        int d = ((Damageable) meta).getDamage();
        if (d != damage) standin.Host.say(type + " damage " + d + "/" + type.getMaxDurability());
        damage = d;
        return true;
    }

    private static final class Meta implements Damageable {
        private int damage;

        Meta(int damage) { this.damage = damage; }

        @Override public int getDamage() { return damage; }
        @Override public void setDamage(int damage) { this.damage = damage; }
    }
}
