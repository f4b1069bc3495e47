// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T extends Keyed> {
    /** Filled by the stand-in server from minecraft:unbreaking and its datapacks. */
    Registry<Enchantment> ENCHANTMENT = standin.Host.ENCHANTMENTS::get;

    T get(NamespacedKey key);
}
