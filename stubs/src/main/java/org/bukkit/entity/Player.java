// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Declares only the player methods Quarolix calls, with no behaviour of its own; Host's
 * StandinPlayer supplies them.
 */
public interface Player extends Entity, ProjectileSource {
    UUID getUniqueId();
    int getEntityId();
    String getName();
    boolean isOnline();
    World getWorld();
    Location getLocation();
    Location getEyeLocation();
    BoundingBox getBoundingBox();
    Vector getVelocity();
    void setVelocity(Vector velocity);
    void setGravity(boolean gravity);
    boolean isOnGround();
    void setFallDistance(float distance);
    boolean isFlying();
    boolean isGliding();
    boolean isInsideVehicle();
    GameMode getGameMode();
    boolean isSneaking();
    boolean isHandRaised();
    PlayerInventory getInventory();
    boolean hasCooldown(Material material);
    void setCooldown(Material material, int ticks);
    void sendBlockDamage(Location location, float progress, int sourceId);
}
