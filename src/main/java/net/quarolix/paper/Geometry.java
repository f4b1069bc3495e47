/*
 * Static, stateless geometry for climbing, all built on block collision shapes rather than
 * material solidity. riseOf simulates jump physics, and boostFor searches it for the boost that
 * reaches a height. collides, solid, canStand and ledgeTop read collision boxes. climbLedge,
 * climbCapped and wallDistance locate mantle targets and test headroom, and resolve turns a ray
 * trace into a Hit.
 */
package net.quarolix.paper;

import java.util.Collection;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** Pure world geometry: collisions, contacts, clearance, rise arithmetic. No plugin state
 *  in or out. */
final class Geometry {

    private Geometry() {}

    /** Height gained by a jump starting with upward velocity `boost` (each tick: y += v,
     *  v = (v - 0.08) * 0.98), simulated for at most 400 ticks. */
    static double riseOf(double boost) {
        double y = 0, v = boost;
        // A boost of 0.42 climbs 0.42, 0.333, 0.248, 0.165, 0.083 and 0.003, a rise of about 1.25
        // blocks.
        for (int i = 0; i < 400 && v > 0; i++) { y += v; v = (v - 0.08) * 0.98; }
        return y;
    }

    /** Smallest boost, in 0.01 steps from 0.1 and stopping at 2, whose rise reaches `rise`. */
    static double boostFor(double rise) {
        // A linear search that re-simulates every step; a rise of 1.25 yields about 0.42, and the
        // result never drops below 0.1.
        double b = 0.1;
        while (b < 2 && riseOf(b) < rise) b += 0.01;
        return b;
    }

    static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

    /** True if any block collision box in the covered cells overlaps `box`. */
    static boolean collides(World w, BoundingBox box) {
        // Visits every cell from the floor of the minimum to the floor of the maximum, inclusive;
        // each block-local shape is shifted to world coordinates before testing.
        for (int x = (int) Math.floor(box.getMinX()); x <= (int) Math.floor(box.getMaxX()); x++)
        for (int y = (int) Math.floor(box.getMinY()); y <= (int) Math.floor(box.getMaxY()); y++)
        for (int z = (int) Math.floor(box.getMinZ()); z <= (int) Math.floor(box.getMaxZ()); z++) {
            Block b = w.getBlockAt(x, y, z);
            for (BoundingBox c : b.getCollisionShape().getBoundingBoxes())
                if (c.shift(x, y, z).overlaps(box)) return true;
        }
        return false;
    }

    /** Nothing solid within `min` blocks straight below the feet. Fluids are fine. */
    static boolean hasClearance(Player p, double min) {
        // A min of zero or less passes without tracing; passable blocks are ignored and fluids
        // never stop the ray.
        return min <= 0 || p.getWorld().rayTraceBlocks(p.getLocation(), new Vector(0, -1, 0), min,
                FluidCollisionMode.NEVER, true) == null;
    }

    // Any collision box counts, rather than isSolid().
    static boolean solid(Block b) { return !b.getCollisionShape().getBoundingBoxes().isEmpty(); }

    static boolean canStand(Block b) {
        // Standing needs the block itself solid and both cells above it free for the body.
        return solid(b) && !solid(b.getRelative(BlockFace.UP)) && !solid(b.getRelative(BlockFace.UP, 2));
    }

    /** World-space top of a block's collision shape; a full block when it has none. */
    static double ledgeTop(Block b) {
        // An empty shape counts as a full block, so air reports y+1; a bottom slab reports y+0.5.
        double max = 1;
        Collection<BoundingBox> boxes = b.getCollisionShape().getBoundingBoxes();
        if (!boxes.isEmpty()) {
            max = 0;
            for (BoundingBox bb : boxes) max = Math.max(max, bb.getMaxY());
        }
        return b.getY() + max;
    }

    static Vector center(Block b) { return new Vector(b.getX() + 0.5, b.getY() + 0.5, b.getZ() + 0.5); }
    static Vector faceVec(BlockFace f) { return new Vector(f.getModX(), f.getModY(), f.getModZ()); }

    /** Signed distance from `at` to the plane of the block's `face`: 0 = on the wall,
     *  positive = outside the block. */
    static double wallDistance(Block pin, BlockFace face, Location at) {
        // Only X or Z faces are measured; for an EAST face of a block at x=10 the plane is 11, so
        // x 11.3 gives 0.3.
        boolean x = face.getModX() != 0;
        int step = x ? face.getModX() : face.getModZ();
        double plane = (x ? pin.getX() : pin.getZ()) + 0.5 + step * 0.5;
        return ((x ? at.getX() : at.getZ()) - plane) * step;
    }

    /** What a mantle lands on: the solid block at or just below the feet, else the first solid
     *  within three rows above them; from there, up through at most four solid blocks stacked
     *  on top. Null if none is found. */
    static Block climbLedge(World w, int px, int pz, double feetY) {
        // Feet at 63.995 become row 64, so float error just below a top still lands on that block.
        int y = (int) Math.floor(feetY + 0.01);  // row at the feet, tolerating tiny offsets below a top
        Block cell = w.getBlockAt(px, y, pz);
        if (!solid(cell)) {
            cell = cell.getRelative(BlockFace.DOWN);
            if (!solid(cell)) {
                cell = null;
                for (int up = y + 1; up <= y + 3; up++) {
                    Block b = w.getBlockAt(px, up, pz);
                    if (solid(b)) { cell = b; break; }
                }
                if (cell == null) return null;
            }
        }
        // The climb stops at four blocks, so the result is at most four above the starting cell.
        for (int i = 0; i < 4 && solid(cell.getRelative(BlockFace.UP)); i++) cell = cell.getRelative(BlockFace.UP);
        return cell;
    }

    /** Headroom check: true if the ledge has only a one-block gap under a roof, or if anything
     *  solid stands in the player's column from above the head up to two above the ledge. */
    static boolean climbCapped(World w, Block ledge, Location at) {
        // One free cell under a solid one is too low to stand in.
        if (!solid(ledge.getRelative(BlockFace.UP)) && solid(ledge.getRelative(BlockFace.UP, 2))) return true;
        // The scan starts around the top of the head (feet at 64 begin at row 65) and continues to
        // two above the ledge.
        for (int y = (int) Math.floor(at.getY() + 1.81); y <= ledge.getY() + 2; y++)
            if (solid(w.getBlockAt(at.getBlockX(), y, at.getBlockZ()))) return true;
        return false;
    }

    /** Grippable targets from a ray trace: side faces as they are; top faces become the side
     *  facing the player, unless the player is close to the block's center. Everything else,
     *  and traces without a block or face, are misses. */
    static Hit resolve(Player p, RayTraceResult r) {
        if (r == null || r.getHitBlock() == null || r.getHitBlockFace() == null) return null;
        Block b = r.getHitBlock();
        BlockFace f = r.getHitBlockFace();
        Vector at = r.getHitPosition();
        // Faces with no vertical component are side faces and pass through unchanged.
        if (f.getModY() == 0) return new Hit(b, f, at);
        if (f != BlockFace.UP) return null;
        double dx = b.getX() + 0.5 - p.getLocation().getX();
        double dz = b.getZ() + 0.5 - p.getLocation().getZ();
        // Within about 0.22 blocks of the center, no side can be chosen, so the trace is a miss.
        if (dx * dx + dz * dz <= 0.05) return null;
        // The face on the dominant axis toward the player wins: a center 1 block east and 0.3
        // north of the player makes dx positive and larger, giving WEST.
        BlockFace wall = Math.abs(dx) > Math.abs(dz)
                ? (dx > 0 ? BlockFace.WEST : BlockFace.EAST)
                : (dz > 0 ? BlockFace.NORTH : BlockFace.SOUTH);
        return new Hit(b, wall, at);
    }
}
