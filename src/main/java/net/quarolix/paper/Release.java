/*
 * Ends a hold and puts cooldowns on the held pickaxes. kick and slip both start with cooldown,
 * which forces the slip cooldown over any existing one. releaseCooldown goes through
 * setPickaxeCooldowns with force off, so it never shortens or replaces a cooldown already running.
 * All durations come from config in seconds and are converted to ticks at 20 per second.
 */
package net.quarolix.paper;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Breaking contact: the cooldowns, and the different ways a hold lets go. */
final class Release {

    private final QuarolixPlugin plugin;

    Release(QuarolixPlugin plugin) {
        this.plugin = plugin;
    }

    /** Knock him back off the wall along the hit face's direction, so looking up or down doesn't
     *  change the throw. */
    boolean kick(Player p, ItemStack tool, Hit hit) {
        FileConfiguration cfg = plugin.getConfig();
        cooldown(p, tool);
        p.setFallDistance(0);
        double sp = plugin.rules.spring(tool);
        // setY replaces any vertical part of the face vector. With forward 0.6, upward 0.5 and
        // spring 1.0, he moves 0.6 along the face direction and 0.5 up.
        p.setVelocity(Geometry.faceVec(hit.face()).multiply(cfg.getDouble("wall_jump.forward_boost") * sp)
                .setY(cfg.getDouble("wall_jump.upward_boost") * sp));
        Location at = hit.at().toLocation(p.getWorld());
        plugin.effects.snd(at, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.0f, 1.2f);
        if (cfg.getBoolean("effects.particles")) p.getWorld().spawnParticle(Particle.CRIT, at, 15, 0.2, 0.2, 0.2, 0.25);
        plugin.effects.chips(Effects.wallContact(p, hit.face()), hit.block(), 20, 0.25, 0.12);
        return true;
    }

    /** The grip slipped: cooldown, a break sound and a burst of crit particles. */
    void slip(Player p, ItemStack tool, Location at) {
        cooldown(p, tool);
        plugin.effects.snd(at, Sound.ENTITY_ITEM_BREAK, 1.0f, 1.4f);
        if (plugin.getConfig().getBoolean("effects.particles")) p.getWorld().spawnParticle(Particle.CRIT, at, 30, 0.3, 0.3, 0.3, 0.2);
    }

    /** Puts the slip cooldown, shortened by the momentum enchantment, on the held pickaxes. */
    void cooldown(Player p, ItemStack tool) {
        FileConfiguration cfg = plugin.getConfig();
        int base = (int) (cfg.getDouble("slip_cooldown") * 20);
        int red = (int) (cfg.getDouble("enchantments.momentum_reduction") * 20);
        // For example, a 2.0 s slip gives 40 ticks and a 0.5 s reduction gives 10 per level, so
        // level 3 leaves 10 ticks. Level 4 or more clamps to 0 and no cooldown is set.
        int cd = Math.max(0, base - plugin.rules.enchLevel(tool, "momentum") * red);
        if (cd > 0) setPickaxeCooldowns(p, cd, true);
    }

    /** Puts the release cooldown on the pickaxes when he lets go, unless he has just mantled. */
    void releaseCooldown(Player p, Session s) {
        int ticks = (int) (plugin.getConfig().getDouble("release_cooldown") * 20);
        // Nothing is set when the configured time is zero or less, or right after a mantle.
        if (ticks <= 0 || plugin.hasMantled(p)) return;
        setPickaxeCooldowns(p, ticks, false);
        // This also covers the grab's tool type if it is no longer in hand, but never overwrites
        // its existing cooldown.
        if (s.toolType != null && !p.hasCooldown(s.toolType)) p.setCooldown(s.toolType, ticks);
    }

    /** Puts a cooldown on every held pickaxe; {@code force} overwrites an existing cooldown,
     *  otherwise only tools without one are set. */
    void setPickaxeCooldowns(Player p, int ticks, boolean force) {
        PlayerInventory inv = p.getInventory();
        // Cooldowns are per material, so two pickaxes of the same type simply set the same
        // cooldown twice.
        for (ItemStack it : new ItemStack[]{inv.getItemInMainHand(), inv.getItemInOffHand()})
            if (plugin.rules.isPickaxe(it) && (force || !p.hasCooldown(it.getType())))
                p.setCooldown(it.getType(), ticks);
    }
}
