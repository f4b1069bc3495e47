// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.util;

import java.util.Collection;

public interface VoxelShape {
    /** In block-local coordinates. */
    Collection<BoundingBox> getBoundingBoxes();
}
