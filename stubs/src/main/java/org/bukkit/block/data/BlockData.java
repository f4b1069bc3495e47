// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.block.data;

import org.bukkit.SoundGroup;

public interface BlockData {
    SoundGroup getSoundGroup();
    boolean requiresCorrectToolForDrops();
}
