package net.quarolix.paper;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.Vector;

/** A block raycast result. */
record Hit(Block block, BlockFace face, Vector at) {}
