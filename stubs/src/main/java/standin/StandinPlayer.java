// Stand-in server for Quarolix (stubs/), not Paper: the one player, his hands, cooldowns and movement.
package standin;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/** Feet position, a 0.6 x 1.8 box, eyes 1.62 up; moves by its velocity each tick. */
public final class StandinPlayer implements Player, PlayerInventory {
    private final Host host;
    private final UUID id = UUID.randomUUID();
    private final Map<EquipmentSlot, ItemStack> hands = new EnumMap<>(EquipmentSlot.class);
    /** The tick each material's cooldown runs out. */
    final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    double x, y, z, health = 20;
    float yaw, pitch, fallDistance;
    Vector velocity = new Vector();
    boolean online, gravity = true, onGround, sneaking, handRaised;

    StandinPlayer(Host host) { this.host = host; }

    @Override public UUID getUniqueId() { return id; }
    /**
     * A fixed entity id of 1 in this stub, where Paper gives each entity its own id.
     */
    @Override public int getEntityId() { return 1; }
    @Override public String getName() { return "Climber"; }
    @Override public boolean isOnline() { return online; }
    @Override public World getWorld() { return host.world; }
    @Override public Location getLocation() { return new Location(host.world, x, y, z, yaw, pitch); }
    @Override public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    @Override public BoundingBox getBoundingBox() { return new BoundingBox(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }
    @Override public Vector getVelocity() { return velocity.clone(); }

    @Override public void setVelocity(Vector v) {
        velocity = v.clone();
        Host.say("velocity " + v);
    }

    @Override public void setGravity(boolean on) {
        if (on != gravity) Host.say("gravity " + (on ? "on" : "off"));
        gravity = on;
    }

    @Override public boolean isOnGround() { return onGround; }
    @Override public void setFallDistance(float distance) { fallDistance = distance; }
    /**
     * Flying, gliding, riding a vehicle and any game mode but survival are never reported in this
     * stub, unlike Paper, where these follow the player's real state.
     */
    @Override public boolean isFlying() { return false; }
    @Override public boolean isGliding() { return false; }
    @Override public boolean isInsideVehicle() { return false; }
    @Override public GameMode getGameMode() { return GameMode.SURVIVAL; }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public boolean isHandRaised() { return handRaised; }
    /**
     * The player serves as its own inventory here, so this returns the same object, unlike Paper,
     * which keeps a separate inventory object for the player.
     */
    @Override public PlayerInventory getInventory() { return this; }
    @Override public boolean hasCooldown(Material m) { return cooldowns.getOrDefault(m, 0) > host.tick; }

    @Override public void setCooldown(Material m, int ticks) {
        cooldowns.put(m, host.tick + ticks);
        Host.say("cooldown " + m + " " + ticks + " ticks");
    }

    @Override public void sendBlockDamage(Location at, float progress, int sourceId) {
        Host.say(String.format("crack %s progress %.2f source %d", StandinWorld.where(at), progress, sourceId));
    }

    /** Ends the use of a raised hand, as Paper's player does. */
    public void clearActiveItem() {
        if (handRaised) Host.say("hand lowered");
        handRaised = false;
    }

    @Override public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    @Override public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
    @Override public ItemStack getItem(EquipmentSlot slot) { return hands.computeIfAbsent(slot, s -> new ItemStack(Material.AIR)); }

    /** A new item in a hand ends the use of a raised one. */
    @Override public void setItem(EquipmentSlot slot, ItemStack item) {
        hands.put(slot, item != null ? item : new ItemStack(Material.AIR));
        handRaised = false;
        Host.say(slot + " holds " + getItem(slot).getType());
    }

    /** One tick: move Y, then X, then Z against block boxes, take fall damage on landing, then gravity and drag. */
    void move() {
        double[] pos = {x, y, z}, v = {velocity.getX(), velocity.getY(), velocity.getZ()};
        boolean landed = false;
        for (int a : new int[]{1, 0, 2}) {
            double d = clip(pos, a, v[a]);
            if (d != v[a]) {
                landed |= a == 1 && v[a] < 0;
                v[a] = 0;
            }
            pos[a] += d;
            if (a == 1 && d < 0) fallDistance -= (float) d;
        }
        x = pos[0];
        y = pos[1];
        z = pos[2];
        onGround = landed;
        if (landed) {
            if (fallDistance > 3) {
                EntityDamageEvent e = host.call(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.FALL,
                        Math.ceil(fallDistance - 3)));
                if (!e.isCancelled()) {
                    health -= e.getDamage();
                    Host.say("fall damage " + e.getDamage() + ", health " + health);
                }
            }
            fallDistance = 0;
        }
        if (gravity) v[1] = (v[1] - 0.08) * 0.98;
        double drag = onGround ? 0.546 : 0.91;
        velocity = new Vector(v[0] * drag, v[1], v[2] * drag);
    }

    /** How far of d the box at pos can move along axis a before it meets a block box. */
    private double clip(double[] pos, int a, double d) {
        double[] min = {pos[0] - 0.3, pos[1], pos[2] - 0.3}, max = {pos[0] + 0.3, pos[1] + 1.8, pos[2] + 0.3};
        int[] lo = new int[3], hi = new int[3];
        for (int i = 0; i < 3; i++) {
            lo[i] = (int) Math.floor(min[i] + (i == a ? Math.min(d, 0) : 0));
            hi[i] = (int) Math.floor(max[i] + (i == a ? Math.max(d, 0) : 0));
        }
        for (int bx = lo[0]; bx <= hi[0]; bx++)
        for (int by = lo[1]; by <= hi[1]; by++)
        for (int bz = lo[2]; bz <= hi[2]; bz++)
            for (BoundingBox box : host.world.getBlockAt(bx, by, bz).getCollisionShape().getBoundingBoxes()) {
                box.shift(bx, by, bz);
                double[] bmin = {box.getMinX(), box.getMinY(), box.getMinZ()}, bmax = {box.getMaxX(), box.getMaxY(), box.getMaxZ()};
                boolean across = true;
                for (int i = 0; i < 3; i++) across &= i == a || (min[i] < bmax[i] - 1e-7 && max[i] > bmin[i] + 1e-7);
                if (!across) continue;
                if (d > 0 && max[a] <= bmin[a] + 1e-7) d = Math.min(d, bmin[a] - max[a]);
                if (d < 0 && min[a] >= bmax[a] - 1e-7) d = Math.max(d, bmax[a] - min[a]);
            }
        return d;
    }
}
