// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.VoxelShape;

public interface Block {
    Material getType();
    BlockData getBlockData();
    Block getRelative(BlockFace face);
    Block getRelative(BlockFace face, int distance);
    VoxelShape getCollisionShape();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
}
