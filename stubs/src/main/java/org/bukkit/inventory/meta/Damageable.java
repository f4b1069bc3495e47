// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();
    void setDamage(int damage);
}
