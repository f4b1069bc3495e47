/*
 * Moves a hanging player sideways along the face he holds. shimmyDir turns his yaw into a
 * direction of -1, 0 or 1, and only allows one while a hang is running and traverse is enabled.
 * shimmyStep then probes the block ahead and, if it passes, moves s.pin and s.anchor to it and
 * resets the crack trail whenever the pin changes block. It returns the velocity the caller should
 * apply. Wear is charged on ticks where plugin.now is a multiple of 20.
 */
package net.quarolix.paper;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** Sideways movement across a wall face while hanging. */
final class Shimmy {

    private final QuarolixPlugin plugin;

    Shimmy(QuarolixPlugin plugin) {
        this.plugin = plugin;
    }

    /** Sideways traverse: which way he's looking along the grabbed face, or 0 while it's not allowed. */
    int shimmyDir(Player p, Session s) {
        FileConfiguration cfg = plugin.getConfig();
        if (s.pin == null || s.pinFace == null || s.hangEnd == -1
                || !cfg.getBoolean("traverse.enabled")) return 0;
        if (cfg.getBoolean("traverse.requires_dual") && !plugin.rules.dualActive(p)) return 0;
        double yaw = Math.toRadians(p.getLocation().getYaw());
        // This is the horizontal look vector for his yaw, set against the wall's inward direction.
        double lx = -Math.sin(yaw), lz = Math.cos(yaw);
        double wx = -s.pinFace.getModX(), wz = -s.pinFace.getModZ();
        // The angle is signed from the wall direction to his look. With look_yaw 30, an angle of
        // -45 gives 1, 45 gives -1, and anything within ±30 gives 0.
        double angle = Math.toDegrees(Math.atan2(wx * lz - wz * lx, wx * lx + wz * lz));
        double min = cfg.getDouble("traverse.look_yaw");
        return angle < -min ? 1 : angle > min ? -1 : 0;
    }

    /** One tick of traversing in direction {@code dir}: moves the pin to the hard, breakable
     *  wall block ahead if there is one and he has room to move. Returns the velocity to move him
     *  by, or a zero vector if the step is blocked. */
    Vector shimmyStep(Player p, Session s, ItemStack tool, int dir, Hit hit, Block hitBlock, float hardness) {
        FileConfiguration cfg = plugin.getConfig();
        BlockFace f = s.pinFace;
        double sp = cfg.getDouble("traverse.speed") * (1.0 + plugin.rules.enchLevel(tool, "shimmy") * cfg.getDouble("enchantments.traverse_bonus"));
        // The step runs along the face, perpendicular to its normal, with dir choosing the side.
        // For example, speed 0.1 with shimmy level 2 and a bonus of 0.25 gives 0.15.
        Vector d = new Vector(-f.getModZ() * dir * sp, 0, f.getModX() * dir * sp);
        Location loc = p.getLocation();
        World w = p.getWorld();
        // probe four steps ahead along the move, staying on the pinned wall column
        int x = f.getModX() != 0 ? s.pin.getX() : (int) Math.floor(loc.getX() + d.getX() * 4);
        int z = f.getModX() != 0 ? (int) Math.floor(loc.getZ() + d.getZ() * 4) : s.pin.getZ();
        Block body = w.getBlockAt(x, (int) Math.floor(loc.getY() + 1.0), z);
        // A negative hardness marks an unbreakable block, which stops the step. So does a body box
        // that would collide once moved by d.
        if (!Geometry.solid(body) || !plugin.rules.isHard(body) || body.getType().getHardness() < 0
                || Geometry.collides(w, p.getBoundingBox().shift(d))) return new Vector();

        if (!body.equals(s.pin)) {
            int slot = 0;
            for (Block b : s.trail) plugin.effects.crack(p, b, slot++, 0);   // reset the old trail's cracks
            s.trail.clear();
        }
        s.pin = body;
        s.anchor.add(d);                                                          // carry the hang point along
        plugin.effects.trail(p, s, body);
        if (plugin.now % 3 == 0) plugin.effects.chips(Effects.wallContact(p, f), body, 5, 0.25, 0.04);
        if (plugin.now % 5 == 0) plugin.effects.snd(loc, body.getBlockData().getSoundGroup().getHitSound(),
                0.7f, 0.75f + (float) Math.random() * 0.3f);
        // optional traverse wear once a second, through Rules.damage
        int cost = cfg.getInt("traverse.durability_cost");
        // The result of the damage call is not checked here.
        if (cost > 0 && plugin.now % 20 == 0) plugin.rules.damage(p, plugin.rules.slotOf(p), cost);
        return d;
    }

}
