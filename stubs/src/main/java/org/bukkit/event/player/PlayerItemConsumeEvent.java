// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerItemConsumeEvent extends Event {
    private final Player player;
    private boolean cancelled;

    public PlayerItemConsumeEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
