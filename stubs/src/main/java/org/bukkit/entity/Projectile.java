// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();
}
