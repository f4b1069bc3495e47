// Stand-in server for Quarolix (stubs/), not Paper: the one world, its blocks, ray traces, sounds and particles.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class StandinWorld implements World {
    /** The face a ray enters by, per axis, going the positive way and the negative way. */
    private static final BlockFace[][] ENTRY = {
        {BlockFace.WEST, BlockFace.EAST}, {BlockFace.DOWN, BlockFace.UP}, {BlockFace.NORTH, BlockFace.SOUTH}};
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    Material type(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    void set(int x, int y, int z, Material m) {
        if (!m.isBlock()) throw new IllegalArgumentException(m + " is not a block");
        if (m.isAir()) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), m);
    }

    @Override public Block getBlockAt(int x, int y, int z) { return new Cell(this, x, y, z); }

    /** The first collision box the ray enters within maxDistance; a ray starting inside one hits it at once. */
    @Override public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
                                                   FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks) {
        Vector d = direction.clone().normalize();
        double[] o = {start.getX(), start.getY(), start.getZ()}, v = {d.getX(), d.getY(), d.getZ()};
        int[] lo = new int[3], hi = new int[3];
        for (int a = 0; a < 3; a++) {
            lo[a] = (int) Math.floor(Math.min(o[a], o[a] + v[a] * maxDistance));
            hi[a] = (int) Math.floor(Math.max(o[a], o[a] + v[a] * maxDistance));
        }
        RayTraceResult best = null;
        double bestT = Double.MAX_VALUE;
        for (int x = lo[0]; x <= hi[0]; x++)
        for (int y = lo[1]; y <= hi[1]; y++)
        for (int z = lo[2]; z <= hi[2]; z++) {
            Block b = getBlockAt(x, y, z);
            for (BoundingBox box : b.getCollisionShape().getBoundingBoxes()) {
                box.shift(x, y, z);
                double[] min = {box.getMinX(), box.getMinY(), box.getMinZ()}, max = {box.getMaxX(), box.getMaxY(), box.getMaxZ()};
                double in = Double.NEGATIVE_INFINITY, out = Double.POSITIVE_INFINITY;
                int axis = 0;
                for (int a = 0; a < 3; a++) {
                    if (v[a] == 0) {
                        if (o[a] < min[a] || o[a] >= max[a]) out = Double.NEGATIVE_INFINITY;
                        continue;
                    }
                    double t1 = (min[a] - o[a]) / v[a], t2 = (max[a] - o[a]) / v[a];
                    if (Math.min(t1, t2) > in) { in = Math.min(t1, t2); axis = a; }
                    out = Math.min(out, Math.max(t1, t2));
                }
                double t = Math.max(in, 0);
                if (in >= out || out <= 0 || t > maxDistance || t >= bestT) continue;
                bestT = t;
                best = new RayTraceResult(new Vector(o[0] + v[0] * t, o[1] + v[1] * t, o[2] + v[2] * t), b,
                        ENTRY[axis][v[axis] > 0 ? 0 : 1]);
            }
        }
        return best;
    }

    /**
     * Only logs the sound in this stub, where Paper plays it to nearby players.
     */
    @Override public void playSound(Location at, Sound sound, SoundCategory category, float volume, float pitch) {
        Host.say(String.format("sound %s %s volume %.2f pitch %.2f at %s", sound, category, volume, pitch, where(at)));
    }

    @Override public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
                                        double offsetZ, double extra) {
        spawnParticle(particle, at, count, offsetX, offsetY, offsetZ, extra, null);
    }

    /**
     * Only logs the particle in this stub, leaving its offsets and extra value out of the log,
     * where Paper sends the particles to players.
     */
    @Override public <T> void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
                                            double offsetZ, double extra, T data) {
        Host.say(String.format("particle %s x%d at %s%s", particle, count, where(at), data instanceof Block b ? " of " + b.getType() : ""));
    }

    static String where(Location at) { return String.format("%.2f %.2f %.2f", at.getX(), at.getY(), at.getZ()); }
}
