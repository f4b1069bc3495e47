// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit;

public interface Tag<T extends Keyed> {
    Tag<Material> ITEMS_PICKAXES = Bukkit.getTag("items", NamespacedKey.minecraft("pickaxes"), Material.class);

    boolean isTagged(T item);
}
