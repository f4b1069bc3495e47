// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    /** Calls each of the listener's @EventHandler methods with every event its parameter accepts. */
    void registerEvents(Listener listener, Plugin plugin);
}
