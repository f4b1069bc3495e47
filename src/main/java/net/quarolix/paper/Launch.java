/*
 * Charges a wall launch tick by tick and then fires it. tryLaunch is called once per tick with the
 * player's Session. It finds the launchable column at hand height through capTop and counts
 * s.launchCharge up while the column stays valid, playing chips and hit sounds along the way. On
 * the last tick it sets an upward velocity and stamps plugin.mantled. It also seeds assistLeft and
 * assistFace, which assist must then consume on each following tick until he lands or the
 * countdown runs out.
 */
package net.quarolix.paper;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** Charge-and-burst launch: hold on a soft wall block until the charge fills, then leap up to a
 *  reachable ledge. */
final class Launch {

    private final QuarolixPlugin plugin;

    Launch(QuarolixPlugin plugin) {
        this.plugin = plugin;
    }

    /** Charges the leap; returns true once it has fired. */
    boolean tryLaunch(Player p, Session s, ItemStack tool) {
        FileConfiguration cfg = plugin.getConfig();
        World w = p.getWorld();
        Location loc = p.getLocation();
        // the block at hand height, one climbing step ahead
        Block hands = w.getBlockAt(s.pin.getX(), (int) Math.floor(loc.getY()
                + cfg.getDouble("climbing.speed") + 1.0), s.pin.getZ());
        // only a solid, non-hard block at the hands with a stand-able top above it can be launched from
        Block cap = cfg.getBoolean("launch.enabled") && Geometry.solid(hands) && !plugin.rules.isHard(hands)
                ? capTop(hands, tool) : null;
        // Losing the cap on any tick drops the charge to zero, so the charge has to be held
        // without a break.
        if (cap == null) { s.launchCharge = 0; return false; }

        // charge_time is in seconds and becomes ticks at 20 per second. Because of the
        // pre-increment, 1.5 s gives 30 and the leap fires on the 30th call in a row.
        if (++s.launchCharge < (int) (cfg.getDouble("launch.charge_time") * 20)) {
            // Chips land on odd ticks and the hit sound on ticks 1, 5, 9 and so on, which keeps
            // the charge effects sparse.
            if (s.launchCharge % 2 == 1) plugin.effects.chips(Effects.wallContact(p, s.pinFace), hands, 4, 0.2, 0.02);
            if (s.launchCharge % 4 == 1) plugin.effects.snd(loc, hands.getBlockData().getSoundGroup().getHitSound(), 0.8f, 0.55f);
            return false;
        }
        // The charge is reset before firing, so the next launch has to charge again from zero.
        s.launchCharge = 0;

        // Fall distance is cleared so the drop before the leap is not counted when he lands.
        p.setFallDistance(0);
        // The fixed boost is scaled by the spring multiplier; for example, 0.8 with spring 1.25
        // gives 1.0.
        double base = cfg.getDouble("launch.upward_boost") * plugin.rules.spring(tool);
        // auto_height replaces the fixed boost entirely, spring included. It uses what
        // Geometry.boostFor returns for the rise from his feet to the ledge top plus 0.4, then
        // adds 0.02.
        if (cfg.getBoolean("launch.auto_height"))
            base = Geometry.boostFor(Geometry.ledgeTop(cap) - loc.getY() + 0.4) + 0.02;
        p.setVelocity(new Vector(0, base, 0));
        // The tick of the launch is recorded under his id.
        plugin.mantled.put(p.getUniqueId(), plugin.now);
        // carry him the last stretch toward the wall after the leap
        plugin.assistLeft.put(p.getUniqueId(), Tuning.ASSIST_TICKS);
        // The face is stored alongside the countdown because assist reads both.
        plugin.assistFace.put(p.getUniqueId(), s.pinFace);

        // The effect point sits one block up and 0.4 back against the face's direction.
        Location at = loc.clone().add(0, 1.0, 0).subtract(s.pinFace.getModX() * 0.4, 0, s.pinFace.getModZ() * 0.4);
        plugin.effects.snd(loc, hands.getBlockData().getSoundGroup().getBreakSound(), 1.3f, 0.8f);
        plugin.effects.snd(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 0.9f, 1.4f);
        plugin.effects.chips(at, hands, 30, 0.3, 0.12);
        if (cfg.getBoolean("effects.particles")) w.spawnParticle(Particle.CLOUD, loc.clone().add(0, 0.2, 0), 14, 0.25, 0.1, 0.25, 0.06);
        return true;
    }

    /** The first stand-able block in the solid column above the hands, within the configured
     *  height plus the spring bonus; null if the column breaks off or hits a hard block first. */
    Block capTop(Block hands, ItemStack tool) {
        // The loop bound counts the hands block itself. For example, max_cap_height 3 plus a
        // spring bonus of 1 checks the hands and the three blocks above them.
        int max = plugin.getConfig().getInt("launch.max_cap_height")
                + plugin.rules.springCapBonus(tool);
        for (int i = 0; i < max; i++) {
            Block c = hands.getRelative(BlockFace.UP, i);
            if (!Geometry.solid(c)) return null;
            // canStand is tested before isHard, so a hard block that can be stood on still counts
            // as the cap. A hard block that cannot be stood on ends the search.
            if (Geometry.canStand(c)) return c;
            if (plugin.rules.isHard(c)) return null;
        }
        return null;
    }

    /** After a launch, push him toward the wall for a few ticks so he lands on top of it. */
    void assist(Player p) {
        UUID id = p.getUniqueId();
        Integer left = plugin.assistLeft.get(id);
        if (left == null) return;
        // Both maps are cleared together. With ASSIST_TICKS 26, the entry is removed when it
        // reaches 1, so he gets 25 pushes at most.
        if (p.isOnGround() || left <= 1) { plugin.assistLeft.remove(id); plugin.assistFace.remove(id); return; }
        plugin.assistLeft.put(id, left - 1);
        BlockFace f = plugin.assistFace.get(id);
        if (plugin.getConfig().getBoolean("effects.particles"))
            p.getWorld().spawnParticle(Particle.CLOUD, p.getLocation().add(0, 0.1, 0), 2, 0.15, 0.05, 0.15, 0.01);
        double speed = plugin.getConfig().getDouble("launch.assist_speed");
        Vector toward = new Vector(-f.getModX(), 0, -f.getModZ());                   // toward the wall
        // No push is given when assist_speed is off or when the box moved 0.3 toward the wall
        // would already collide.
        if (speed <= 0 || Geometry.collides(p.getWorld(), p.getBoundingBox().shift(toward.clone().multiply(0.3)))) return;
        Vector v = p.getVelocity();
        if (v.getY() <= 0 && Geometry.collides(p.getWorld(), p.getBoundingBox().shift(0, -0.6, 0))) return; // falling onto something close below
        // Only the horizontal velocity is replaced; his vertical speed is kept.
        p.setVelocity(new Vector(toward.getX() * speed, v.getY(), toward.getZ() * speed));
    }
}
