/*
 * Gives a climber audible and visible feedback: config-gated sounds and block particles, plus
 * crack decals sent only to the climbing player. fx is the per-grip entry point. It extends the
 * decal trail on every call, checks tool durability once every 20 ticks of plugin.now, and plays
 * the hit sound and particles every 5 ticks, split by rules.isHard. cling throttles chain ticks
 * using the Session fields grabTick, hangEnd and clingAt. The particle constants are resolved
 * once, when the class loads.
 */
package net.quarolix.paper;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

/** Client-side feedback: particles, sounds, and the wall crack decals that follow the climber. */
final class Effects {

    private final QuarolixPlugin plugin;
    private final Rules rules;

    Effects(QuarolixPlugin plugin, Rules rules) {
        this.plugin = plugin;
        this.rules = rules;
    }

    // Modern names first, legacy names as the fallback.
    static final Particle BLOCK_PARTICLE = blockParticle();
    static final Particle DUST_PUFF = particle("POOF", "EXPLOSION_NORMAL");

    static Particle particle(String modern, String legacy) {
        try { return Particle.valueOf(modern); } catch (IllegalArgumentException e) { return Particle.valueOf(legacy); }
    }

    /** Enum constants don't exist on every supported server, hence the lookups. */
    static Particle blockParticle() {
        try { return Particle.valueOf("BLOCK"); } catch (IllegalArgumentException e) { return Particle.valueOf("BLOCK_CRACK"); }
    }

    /** Plays a sound scaled by effects.volume, if sounds are enabled and it is audible. */
    void snd(Location at, Sound sound, float vol, float pitch) {
        // The caller's volume is scaled by effects.volume, so 0.5 with a setting of 0.8 plays at
        // 0.4; a setting of 0 or below silences the sound even when effects.sounds is on.
        float v = vol * (float) plugin.getConfig().getDouble("effects.volume");
        if (plugin.getConfig().getBoolean("effects.sounds") && v > 0)
            at.getWorld().playSound(at, sound, SoundCategory.PLAYERS, v, pitch);
    }

    void chips(Location at, Block block, int count, double spread, double speed) {
        // Vertical spread is 1.4 times the horizontal one, so spread 0.2 scatters 0.28 up and
        // down; the block's data makes the chips match its texture.
        if (plugin.getConfig().getBoolean("effects.particles"))
            at.getWorld().spawnParticle(BLOCK_PARTICLE, at, count, spread, spread * 1.4, spread, speed,
                    block.getBlockData());
    }

    /** Roughly chest-level, pulled slightly toward the wall. */
    static Location wallContact(Player p, BlockFace face) {
        // Subtracting the face normal moves the point into the wall: for an EAST face (modX 1), x
        // drops by 0.45.
        return p.getLocation().add(0, 1, 0)
                .subtract(face.getModX() * 0.45, 0, face.getModZ() * 0.45);
    }

    /** Extend the decal trail toward the grip, capped at trail_length, back to front. */
    void trail(Player p, Session s, Block block) {
        int len = plugin.getConfig().getInt("trail_length");
        // A trail_length of zero or less turns decals off; a grip on the block already at the head
        // adds nothing, so repeated calls don't duplicate it.
        if (len <= 0 || block.equals(s.trail.peekFirst())) return;
        s.trail.addFirst(block);
        while (s.trail.size() > len) crack(p, s.trail.removeLast(), s.trail.size(), 0f);
        int slot = 0;
        for (Block b : s.trail) {
            // Newest cracks show deepest: slot 0 gives (5+0.5)/10 = 0.55, slot 1 gives 0.45, slot
            // 3 gives 0.25, and slot 4 onward stays at 0.15.
            crack(p, b, slot, (Math.max(1, 5 - slot) + 0.5f) / 10f);
            slot++;
        }
    }

    void crack(Player p, Block b, int slot, float progress) {
        // Ids are unique per entity and slot while the slot stays below 32; entity 7 at slot 2
        // gets -1 - 226 = -227.
        p.sendBlockDamage(b.getLocation(), progress, -1 - (p.getEntityId() * 32 + slot));
    }

    /** Metal hit sounds get a higher pitch and sparks. */
    static boolean isMetal(Sound s) {
        return s.equals(Sound.BLOCK_METAL_HIT) || s.equals(Sound.BLOCK_COPPER_HIT)
                || s.equals(Sound.BLOCK_NETHERITE_BLOCK_HIT) || s.equals(Sound.BLOCK_ANVIL_HIT);
    }

    /** Hits that kick up a dust puff: sand, gravel, snow. */
    static boolean isDusty(Sound s) {
        return s.equals(Sound.BLOCK_SAND_HIT) || s.equals(Sound.BLOCK_GRAVEL_HIT)
                || s.equals(Sound.BLOCK_SNOW_HIT);
    }

    /** A quiet break sound when the gripping tool is near the end of its durability. */
    void warnLowDurability(Player p) {
        ItemStack it = p.getInventory().getItem(rules.slotOf(p));
        int max = it.getType().getMaxDurability();
        if (max > 0 && it.getItemMeta() instanceof Damageable d
                && (max - d.getDamage()) <= Math.max(8, max / 10)) {
            snd(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.5f, 1.6f);
        }
    }

    /** Periodic chain tick while hanging. */
    void cling(Player p, Session s) {
        // The tick gets louder, higher and faster once less than half of the grip time is left.
        boolean timed = !plugin.getConfig().getBoolean("unlimited_grip");
        // Fraction of the grip window still left; the max(1, …) guards a zero-length window, and
        // unlimited grip counts as always full.
        float left = timed ? (float) (s.hangEnd - plugin.now) / Math.max(1, s.hangEnd - s.grabTick) : 1f;
        // Urgency is 0 until half the time is gone, then rises linearly: left 0.25 gives 0.5, left
        // 0 gives 1.
        float urgency = left >= 0.5f ? 0f : 1f - left / 0.5f;
        // Interval between ticks: 20 at rest, down to 10 when urgent.
        int floor = Math.round(20f - 10f * urgency);
        // Timed from the later of the last tick and the grab, so the first tick waits a full
        // interval; urgency 0.5 gives an interval of 15 ticks.
        if (plugin.now - Math.max(s.clingAt, s.grabTick) < floor) return;
        s.clingAt = plugin.now;
        // Volume runs from 0.4 to 0.6 and base pitch from 0.8 to 1.3, plus up to 0.2 of random
        // jitter.
        snd(p.getLocation(), Sound.BLOCK_CHAIN_STEP,
                0.4f + 0.2f * urgency, 0.8f + 0.5f * urgency + (float) Math.random() * 0.2f);
    }

    /** Hard surfaces vs. everything else. */
    void fx(Player p, Session s, Hit hit, Block block, float hardness) {
        trail(p, s, block);
        // Once a second: warn before the tool is gone.
        if (plugin.now % 20 == 0) warnLowDurability(p);
        if (plugin.now % 5 != 0) return;
        boolean particles = plugin.getConfig().getBoolean("effects.particles");
        Location at = hit.at().toLocation(p.getWorld());
        Sound snd = block.getBlockData().getSoundGroup().getHitSound();
        if (rules.isHard(block)) {
            // Metal hits pitch between 1.1 and 1.3, other hard surfaces between 0.6 and 0.8.
            snd(at, snd, 1f, (isMetal(snd) ? 1.1f : 0.6f) + (float) Math.random() * 0.2f);
            if (particles) p.getWorld().spawnParticle(isMetal(snd) ? Particle.ELECTRIC_SPARK : Particle.CRIT, at, 2, 0.05, 0.05, 0.05, 0.05);
            // Chips rise from 0.15 out along the face and 0.3 up, spread in a tall, narrow column.
            if (particles) p.getWorld().spawnParticle(BLOCK_PARTICLE,
                    at.clone().add(hit.face().getModX() * 0.15, 0.3, hit.face().getModZ() * 0.15),
                    8, 0.05, 0.3, 0.05, 0.08, block.getBlockData());
        } else {
            snd(at, snd, 0.5f, 1f);
            if (particles) p.getWorld().spawnParticle(BLOCK_PARTICLE, at, 6, 0.15, 0.15, 0.15, 0.0, block.getBlockData());
            if (particles && isDusty(snd)) p.getWorld().spawnParticle(DUST_PUFF, at, 2, 0.15, 0.15, 0.15, 0.01);
        }
    }
}
