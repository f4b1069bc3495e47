// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
