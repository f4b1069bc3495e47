// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.enchantments;

import org.bukkit.Keyed;

/** The stand-in server makes one for each enchantment it serves. */
public abstract class Enchantment implements Keyed {
}
