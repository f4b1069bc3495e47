/*
 * Feeds Bukkit events into the grip system. A right-click either starts a grip through tryStart or
 * refreshes an open session's lastUse heartbeat, which tick checks every tick. While
 * block_other_hand is on and a session exists, the listener denies item use, projectile launches
 * and consuming. Fall damage taken within 2 ticks of a soft slide is scaled and optionally capped.
 * Quit and death call end, and quit also drops the per-player maps.
 */
package net.quarolix.paper;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/** Grip events: use-to-grip, other-hand blocking, soft-slide fall damage, cleanup. */
final class GripListener implements Listener {
    private final QuarolixPlugin plugin;

    GripListener(QuarolixPlugin plugin) { this.plugin = plugin; }

    // Right-click: start a grip, or keep an existing one alive.
    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        Action a = e.getAction();
        if (a != Action.RIGHT_CLICK_AIR && a != Action.RIGHT_CLICK_BLOCK) return;
        Player p = e.getPlayer();
        plugin.dbg(p, "use " + a);
        Session s = plugin.sessions.get(p.getUniqueId());
        if (s != null) s.lastUse = plugin.now; // heartbeat: use refreshes the cling
        else plugin.tryStart(p);
        // While gripping, the used item is denied unless it is a pickaxe or a hold-to-use item like food or a bow.
        if (plugin.getConfig().getBoolean("block_other_hand") && plugin.sessions.containsKey(p.getUniqueId())) {
            ItemStack other = e.getItem(); // null = empty hand
            // Hold-to-use items pass here because lockOtherHand's cooldown and clearActiveItem,
            // together with onLaunch and onConsume, stop them instead.
            if (other != null && !plugin.rules.isPickaxe(other) && !holdsUse(other)) e.setUseItemInHand(Event.Result.DENY);
        }
    }

    // No projectiles launched by a gripping player.
    @EventHandler
    public void onLaunch(ProjectileLaunchEvent e) {
        if (e.getEntity().getShooter() instanceof Player p && blockedWhileGripping(p)) e.setCancelled(true);
    }

    // No consuming (food, potions) while gripping.
    @EventHandler
    public void onConsume(PlayerItemConsumeEvent e) {
        if (blockedWhileGripping(e.getPlayer())) e.setCancelled(true);
    }

    // True when block_other_hand is on and the player is gripping.
    boolean blockedWhileGripping(Player p) {
        return plugin.getConfig().getBoolean("block_other_hand") && plugin.sessions.containsKey(p.getUniqueId());
    }

    static boolean holdsUse(ItemStack it) {
        Material m = it.getType();
        return m.isEdible() || m == Material.BOW || m == Material.CROSSBOW || m == Material.TRIDENT
                || m == Material.SHIELD || m == Material.POTION || m == Material.MILK_BUCKET;
    }

    @EventHandler
    public void onFall(EntityDamageEvent e) {
        // Landing right after a soft slide: scale the fall damage and cap it if a cap is set.
        if (e.getCause() != EntityDamageEvent.DamageCause.FALL || !(e.getEntity() instanceof Player p)) return;
        Session s = plugin.sessions.get(p.getUniqueId());
        // A hard-block grip sets softAt to -100, so only soft slides qualify. With softAt at 300,
        // landing at 302 is scaled and at 303 it is not.
        if (s == null || plugin.now - s.softAt > 2) return; // grace: landing shortly after a soft slide
        double dmg = Math.round(e.getDamage() * plugin.getConfig().getDouble("soft_fall_damage"));
        double cap = plugin.getConfig().getDouble("soft_fall_damage_cap");
        // Example: 10 damage at factor 0.5 rounds to 5, and a cap of 3 lowers it to 3.
        e.setDamage(cap > 0 ? Math.min(dmg, cap) : dmg); // cap <= 0 = no cap
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        plugin.end(e.getPlayer());
        // Dropping prevY makes a rejoining player start with a vertical speed of 0 rather than a
        // jump across the gap.
        plugin.prevY.remove(e.getPlayer().getUniqueId());
        plugin.tickVy.remove(e.getPlayer().getUniqueId());
        plugin.mantled.remove(e.getPlayer().getUniqueId());
        plugin.assistLeft.remove(e.getPlayer().getUniqueId());
        plugin.assistFace.remove(e.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        // Only the session ends on death; the sampled maps stay and are overwritten on the next
        // tick.
        plugin.end(e.getEntity());
    }
}
