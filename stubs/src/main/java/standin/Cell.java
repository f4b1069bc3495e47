// Stand-in server for Quarolix (stubs/), not Paper: one block of the world, with vanilla block facts.
package standin;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundGroup;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.VoxelShape;

/** A block by its coordinates; its data, sound group and collision shape follow its current type. */
public record Cell(StandinWorld world, int x, int y, int z) implements Block, BlockData, SoundGroup, VoxelShape {
    @Override public Material getType() { return world.type(x, y, z); }
    @Override public BlockData getBlockData() { return this; }
    @Override public Block getRelative(BlockFace face) { return getRelative(face, 1); }

    @Override public Block getRelative(BlockFace face, int n) {
        return new Cell(world, x + face.getModX() * n, y + face.getModY() * n, z + face.getModZ() * n);
    }

    @Override public VoxelShape getCollisionShape() { return this; }

    /** Every block served is a full cube; air has no box. */
    @Override public Collection<BoundingBox> getBoundingBoxes() {
        return getType().isAir() ? List.of() : List.of(new BoundingBox(0, 0, 0, 1, 1, 1));
    }

    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public SoundGroup getSoundGroup() { return this; }
    @Override public boolean requiresCorrectToolForDrops() { return getType() == Material.STONE || getType() == Material.IRON_BLOCK; }
    @Override public Sound getBreakSound() { return Sound.valueOf("BLOCK_" + group() + "_BREAK"); }
    @Override public Sound getHitSound() { return Sound.valueOf("BLOCK_" + group() + "_HIT"); }

    private String group() {
        return switch (getType()) {
            case DIRT -> "GRAVEL";
            case SAND -> "SAND";
            case IRON_BLOCK -> "METAL";
            default -> "STONE";
        };
    }

    @Override public String toString() { return getType() + " " + x + " " + y + " " + z; }
}
