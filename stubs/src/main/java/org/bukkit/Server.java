// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    Player getPlayer(UUID id);
    Collection<? extends Player> getOnlinePlayers();
    <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> clazz);
}
