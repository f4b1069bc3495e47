// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final ItemStack item;
    private Result useItemInHand = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, ItemStack item) {
        this.player = player;
        this.action = action;
        this.item = item;
    }

    public Player getPlayer() { return player; }
    public Action getAction() { return action; }
    /** The item in the hand this event is for; null when that hand is empty. */
    public ItemStack getItem() { return item; }
    public Result useItemInHand() { return useItemInHand; }
    public void setUseItemInHand(Result result) { useItemInHand = result; }
}
