/*
 * Holds one player's mutable climbing state. Launch, Shimmy and Release read and change it while
 * he holds a wall, with pin and pinFace identifying the held block.
 */
package net.quarolix.paper;

import java.util.ArrayDeque;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.Vector;

/** Per-player climbing state. */
final class Session {
    Block pin;                  // the wall block currently held
    BlockFace pinFace;          // the face he's pressed against
    Vector anchor;              // where he hangs; moved along while traversing
    Material toolType;          // the tool that started the grab
    boolean dual;
    int hangEnd = -1;           // -1 while no hang is running
    int baseHang;
    int lastUse;
    int grabTick = -1;
    int launchCharge;           // ticks of charge toward a launch
    int sneakOff = -1;
    int softAt = -100;
    int lockRefresh;
    int clingAt = -1;
    Material lockedType;
    Double slideVy;
    Double softVy;
    boolean noGrav;
    boolean wasSneaking;

    /** Blocks marked along the current face; cleared when he moves onto a new block. */
    final ArrayDeque<Block> trail = new ArrayDeque<>();
}
