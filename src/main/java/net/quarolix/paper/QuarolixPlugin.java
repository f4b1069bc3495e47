/*
 * Runs pickaxe wall-gripping for players. A right-click relayed by the listener calls tryStart,
 * which checks that the player is airborne, falling and clear above the ground, charges tool
 * durability and opens a Session keyed by UUID. A task repeating every tick (tickAll) advances the
 * shared counter now and runs tick on each session to hang, slide, climb, shimmy or let go,
 * calling end when tick returns false. The same task then samples every online player's Y into
 * prevY and tickVy, so during tick prevY still holds the previous tick's height. end restores
 * gravity, frees the other-hand cooldown and clears trail cracks.
 */
package net.quarolix.paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

// Hold a pickaxe while falling and right-click a wall to arrest the fall and hang. Look up to
// climb; release and press sneak again quickly mid-hang to wall-jump off.
/** Pickaxe wall-gripping and climbing. */
public final class QuarolixPlugin extends JavaPlugin {

    /** @return true when the player's vertical look is upward enough for climb input */
    private boolean climbInput(Player p) {
        // Pitch is negative when looking up, so with look_pitch set to -30 a pitch of -45 counts
        // as climb input and -10 does not.
        return p.getLocation().getPitch() < getConfig().getDouble("climbing.look_pitch"); // looking up = climb; level/down = drop off
    }

    // Per-player state, all keyed by player UUID.
    final Map<UUID, Session> sessions = new HashMap<>();
    /**
     * Written only at the end of tickAll, after sessions are ticked, which lets tick read it as
     * last tick's Y.
     */
    final Map<UUID, Double> prevY = new HashMap<>();
    /**
     * Negative while falling, and tryStart refuses a grip unless it is below zero; a player's
     * first sample is 0 because getOrDefault falls back to the current Y.
     */
    final Map<UUID, Double> tickVy = new HashMap<>(); // y-change over the last tick
    /**
     * Read by hasMantled as a 20-tick window measured against now.
     */
    final Map<UUID, Integer> mantled = new HashMap<>(); // tick of the last mantle
    final Map<UUID, Integer> assistLeft = new HashMap<>(); // remaining jump-assists in a climb chain
    final Map<UUID, BlockFace> assistFace = new HashMap<>(); // face locked for the current assist

    /**
     * The helpers are built with the plugin instance, before any config exists; rules only gets
     * its values from load() in onEnable and on reload.
     */
    final Rules rules = new Rules(this);
    final Effects effects = new Effects(this, rules);
    final Launch launch = new Launch(this);
    final Shimmy shimmy = new Shimmy(this);
    final Release release = new Release(this);
    int now;

    @Override
    public void onEnable() {
        // The defaults must be written before rules.load reads the config.
        saveDefaultConfig();
        rules.load();
        getServer().getPluginManager().registerEvents(new GripListener(this), this);
        // The first run is one tick after enable, then one run every tick; all Session timestamps
        // count these ticks.
        Bukkit.getScheduler().runTaskTimer(this, this::tickAll, 1L, 1L);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only a single "reload" argument is handled; returning false lets Bukkit print the
        // command usage.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            reloadConfig();
            rules.load();
            sender.sendMessage("Quarolix config reloaded.");
            return true;
        }
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // An empty first argument also matches, so reload is offered before anything is typed.
        return args.length == 1 && "reload".startsWith(args[0].toLowerCase()) ? List.of("reload") : List.of();
    }

    @Override
    public void onDisable() {
        // The keys are copied because end removes from sessions during the loop; going through end
        // turns gravity back on for online grippers.
        for (UUID id : new ArrayList<>(sessions.keySet())) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) end(p);
        }
    }

    // While gripping, the item in the non-pickaxe hand is locked by a cooldown that is refreshed
    // before it expires, and any use in progress is cancelled.
    private void lockOtherHand(Player p) {
        Session s = sessions.get(p.getUniqueId());
        if (s == null || !getConfig().getBoolean("block_other_hand")) return;
        PlayerInventory inv = p.getInventory();
        ItemStack main = inv.getItemInMainHand(), off = inv.getItemInOffHand();
        // The main hand wins when both hands hold something; when both are pickaxes the check
        // below returns, so dual wielding locks nothing.
        ItemStack tool = rules.isPickaxe(main) ? main : rules.isPickaxe(off) ? off : null;
        ItemStack other = (tool == main) ? off : main;
        if (tool == null || rules.isPickaxe(other) || other.getType().isAir()) return;
        Material m = other.getType();
        // A new item type in the other hand frees the old type's cooldown, and setting lockRefresh
        // to 0 makes the lock below apply on this same tick.
        if (s.lockedType != m) {
            if (s.lockedType != null) p.setCooldown(s.lockedType, 0); // swapped → free the old secondary
            s.lockedType = m;
            s.lockRefresh = 0;
        }
        // Example: at now 1000 the cooldown runs to tick 1200 and is refreshed at 1160, so it is
        // renewed 40 ticks before it would lapse.
        if (now >= s.lockRefresh) { p.setCooldown(m, 200); s.lockRefresh = now + 160; } // 10s lock, refreshed every 8s
        if (p.isHandRaised()) { // stop in-progress uses (bow draw, eating, shield) — best-effort, API varies
            // The method is looked up by name at runtime; if it is missing the exception is
            // swallowed and the item use goes on.
            try { p.getClass().getMethod("clearActiveItem").invoke(p); } catch (ReflectiveOperationException ignored) {}
        }
    }

    private void tickAll() {
        now++;
        // The keys are copied because end and remove change sessions while the loop runs.
        for (UUID id : new ArrayList<>(sessions.keySet())) {
            Player p = Bukkit.getPlayer(id);
            Session s = sessions.get(id);
            // An offline player only has the map entry dropped; end runs only for online players.
            if (p == null || !p.isOnline() || !tick(p, s)) {
                // tick() returns false to end the hang; offline players just lose their session.
                if (p != null && p.isOnline()) end(p);
                else sessions.remove(id);
            }
        }
        // Every online player, gripper or not: mantle window + off-hand lock + jump-assist. Vertical
        // velocity is sampled from the position delta.
        for (Player p : Bukkit.getOnlinePlayers()) {
            UUID id = p.getUniqueId();
            if (p.isOnGround() && mantled.containsKey(id)) { // landing clears the mantle window
                if (climbInput(p)) mantled.put(id, now); // still looking up on landing: restart the window
                else mantled.remove(id);
            }
            // Runs for every player but returns at once for anyone without a session.
            lockOtherHand(p);
            launch.assist(p);
            double y = p.getLocation().getY();
            // Sampled after the session loop, so tick and tryStart this tick see the previous
            // tick's speed.
            tickVy.put(id, y - prevY.getOrDefault(id, y));
            prevY.put(id, y);
        }
    }

    void dbg(Player p, String msg) {
        if (getConfig().getBoolean("debug")) getLogger().info("[" + p.getName() + "] " + msg);
    }

    void end(Player p) {
        // Removing first makes a second call a no-op, for example death followed by quit.
        Session s = sessions.remove(p.getUniqueId());
        if (s == null) return;
        if (s.lockedType != null) p.setCooldown(s.lockedType, 0);
        if (s.noGrav) p.setGravity(true);
        int slot = 0;
        for (Block b : s.trail) effects.crack(p, b, slot++, 0f); // clear wear cracks
    }

    // ---- use (right-click) ----

    boolean hasMantled(Player p) {
        Integer at = mantled.get(p.getUniqueId());
        if (at == null) return false;
        // Expired entries are removed when checked: a mantle at tick 500 blocks a grab through
        // tick 519 and stops blocking at 520.
        if (now - at >= Tuning.MANTLE_REGRAB) { mantled.remove(p.getUniqueId()); return false; }
        return true;
    }

    void tryStart(Player p) {
        FileConfiguration cfg = getConfig();
        ItemStack tool = rules.heldPickaxe(p);
        double vy = tickVy.getOrDefault(p.getUniqueId(), 0.0);
        dbg(p, "start? tool=" + (tool != null) + " ground=" + p.isOnGround() + " flying=" + p.isFlying() + " gliding=" + p.isGliding() + " vy=" + vy);
        if (tool == null || p.isOnGround() || p.isGliding() || p.isFlying()
                || p.isInsideVehicle() || p.getGameMode() == GameMode.SPECTATOR) return;
        // The mantle window is renewed on landing while looking up (see tickAll).
        if (hasMantled(p)) return; // mantle window: no re-grab
        if (p.hasCooldown(tool.getType())) return;
        // Only a falling player with enough clearance below can grip.
        boolean clear = Geometry.hasClearance(p, cfg.getDouble("min_fall_distance"));
        Hit hit = raycast(p);
        dbg(p, "clear=" + clear + " hit=" + hit);
        // vy comes from the previous tick's sample, so a player who is still rising or has just
        // been launched cannot grip.
        if (vy >= 0 || !clear) return;
        if (hit == null) return;
        float hardness = hit.block().getType().getHardness();
        if (hardness < 0) return;
        // Damage the tool first: a broken tool must never grip. Scales with fall speed and wall hardness.
        int damage = Math.round((float) (-vy * Math.min(hardness, 5f) * 3.0));
        if (damage > 0 && !rules.damage(p, rules.slotOf(p), damage)) return;
        Session s = new Session();
        s.toolType = tool.getType();
        s.lastUse = now;
        // The start point that the max_drift check in tick measures from.
        s.anchor = p.getLocation().toVector();
        sessions.put(p.getUniqueId(), s);
        Location at = hit.at().toLocation(p.getWorld());
        Sound snd = hit.block().getBlockData().getSoundGroup().getBreakSound();
        if (rules.isHard(hit.block())) { // real grip: loud clang + spark burst
            effects.snd(at, snd, 2f, 0.5f);
            if (cfg.getBoolean("effects.particles")) p.getWorld().spawnParticle(Particle.CRIT, at, 20, 0.2, 0.2, 0.2, 0.15);
        } else { // soft catch: dull block thud + dust
            effects.snd(at, snd, 1.5f, 0.6f);
            if (cfg.getBoolean("effects.particles")) p.getWorld().spawnParticle(Effects.BLOCK_PARTICLE, at, 25, 0.3, 0.3, 0.3, 0, hit.block().getBlockData());
        }
    }

    // Returns false to end the hang, true to keep it.
    private boolean tick(Player p, Session s) {
        FileConfiguration cfg = getConfig();
        if (p.isOnGround() || p.getGameMode() == GameMode.SPECTATOR || p.isFlying()) return false; // landing ends the cling
        // While block_other_hand is on, a raised hand counts as a use heartbeat, like a
        // right-click.
        if (p.isHandRaised() && cfg.getBoolean("block_other_hand")) s.lastUse = now;
        // With use_heartbeat_ticks at 10 and lastUse at 100, the grip ends at tick 111.
        if (now - s.lastUse > cfg.getInt("use_heartbeat_ticks")) { release.releaseCooldown(p, s); return false; }
        ItemStack tool = rules.heldPickaxe(p);
        if (tool == null) { release.releaseCooldown(p, s); return false; }
        EquipmentSlot slot = rules.slotOf(p);

        // Wander lock: drifting too far horizontally from where the grip started ends it.
        double drift = cfg.getDouble("max_drift");
        if (drift > 0) {
            Vector a = s.anchor;
            double dx = p.getLocation().getX() - a.getX(), dz = p.getLocation().getZ() - a.getZ();
            // Squared distances avoid a sqrt: with drift 2, dx 1.5 and dz 1.5 give 4.5 > 4, so the
            // grip ends.
            if (dx * dx + dz * dz > drift * drift) return false;
        }

        boolean lookingUp = climbInput(p); // climb input = looking up
        // canClimb must match climb()'s gate below, or a disabled/unDualed climb eats shimmy input.
        boolean canClimb = cfg.getBoolean("climbing.enabled") && (!cfg.getBoolean("climbing.requires_dual") || rules.dualActive(p));
        // Shimmy only when not climbing.
        int shim = (!lookingUp || !canClimb) ? shimmy.shimmyDir(p, s) : 0;
        Hit hit = raycast(p);
        // While hanging and climbing or shimmying, target the pinned column at hand height instead of the raycast.
        if (s.pin != null && s.hangEnd != -1 && (lookingUp && canClimb || shim != 0)) {
            // This is the block in the pinned column at about head height; a non-air block that is
            // not hard falls back to the pin itself.
            Block focus = p.getWorld().getBlockAt(s.pin.getX(), (int) Math.floor(p.getLocation().getY() + 1), s.pin.getZ());
            Block b = (!focus.getType().isAir() && rules.isHard(focus)) ? focus : s.pin;
            if (!b.getType().isAir())
                hit = new Hit(b, s.pinFace, Geometry.center(b).add(Geometry.faceVec(s.pinFace).multiply(0.5)));
        }
        // Only side faces can hold a grip; a top or bottom face ends the session.
        if (hit == null || !hit.face().isCartesian() || hit.face().getModY() != 0
        ) return false;

        Block block = hit.block();
        float hardness = block.getType().getHardness();
        if (hardness < 0) return false; // unbreakable block: no grip
        hardness = Math.max(0f, hardness);
        Location loc = p.getLocation();

        // Not climbing and level with the top of a standable block: let go of the wall.
        if (!lookingUp && Geometry.canStand(block)) {
            // Within 0.05 of the top of a block that can be stood on, the player counts as up the
            // wall, so the grip lets go.
            if (loc.getY() >= Geometry.ledgeTop(block) - 0.05) return false;
        }

        // Sneak wall-jump: releasing sneak and pressing it again within the time window kicks off the wall.
        boolean sneak = p.isSneaking();
        if (s.wasSneaking && !sneak) s.sneakOff = now;
        // wall_jump.time_window is in seconds: 0.5 gives 10 ticks between releasing and pressing
        // sneak again.
        if (!s.wasSneaking && sneak && s.sneakOff != -1 && now - s.sneakOff <= (int) (cfg.getDouble("wall_jump.time_window") * 20)) {
            s.sneakOff = -1;
            // kick returning true means the player was launched, so the hang ends.
            return !release.kick(p, tool, hit);
        }
        // Updated after the check so the next tick can see the release or press that happened
        // between ticks.
        s.wasSneaking = sneak;

        double realVy = loc.getY() - prevY.getOrDefault(p.getUniqueId(), loc.getY()); // real descent via position delta
        double effVy = (s.slideVy != null) ? s.slideVy : realVy;                      // a hard slide uses its own stored descent
        // Before the hang is settled, any descent of 0.08 or more per tick counts as a slide.
        double lock = (s.hangEnd != -1) ? rules.hangHold() : Tuning.HANG_LOCK; // settled in the hang: only a genuine slide breaks grip

        Vector v = p.getVelocity();
        if (rules.isHard(block)) {
            // Hard block: no soft-slide grace, gravity off while gripping.
            s.softAt = -100;
            s.softVy = null;
            gravity(p, s, false);
            if (Math.abs(effVy) < lock) {
                s.slideVy = null;
                p.setFallDistance(0f); // hang: clear accumulated fall so landing can't hurt
                boolean dual = rules.dualActive(p); // second pickaxe in the other hand extends the grip
                if (s.hangEnd == -1) {
                    s.grabTick = now;
                    s.pin = block; // hard anchor for climbing
                    s.pinFace = hit.face();
                    // At least 1 tick, so hangEnd always lies after grabTick.
                    s.baseHang = Math.max(1, (int) Math.round(rules.hangTicks(tool) * rules.gripMult(block))); // tool tier grip time × block
                    s.dual = dual;
                    // Example: baseHang 60 with a multiplier of 1.5 gives a 90-tick hang.
                    int ticks = dual ? (int) Math.round(s.baseHang * cfg.getDouble("dual_grip_multiplier")) : s.baseHang;
                    s.hangEnd = now + Math.max(1, ticks);
                } else if (s.dual && !dual) {
                    s.dual = false; // lost the second pickaxe: drop back to the solo grip timer
                    // The end time is rebuilt from grabTick, so time already spent counts; if the
                    // solo time has already passed, the check below slips on this tick.
                    s.hangEnd = s.grabTick + s.baseHang;
                }
                if (!cfg.getBoolean("unlimited_grip") && now >= s.hangEnd) { release.slip(p, tool, loc); return false; }
                effects.cling(p, s);
                if (!lookingUp || !canClimb) s.launchCharge = 0; // launch charge is climb-only
                if (lookingUp && canClimb) {
                    int r = climb(p, s, hit, slot, tool);
                    if (r == 2) return false; // climb ended the grip
                    if (r == 1) { effects.fx(p, s, hit, block, hardness); return true; }
                }
                dbg(p, "hang realVy=" + realVy);
                p.setVelocity(shim != 0 ? shimmy.shimmyStep(p, s, tool, shim, hit, block, hardness)
                                        : new Vector()); // zero: cling to the wall
                // now % 20 depends on the global counter, not on the grab, so the first drain can
                // come after anything from 0 to 19 ticks.
                if (now % 20 == 0 && !rules.drain(p, slot, tool)) return false; // upkeep drain once a second
                return true;
            }
            // Slid on a hard block: end the hang and slow the descent by a hardness-based factor.
            s.hangEnd = -1;
            s.grabTick = -1;
            // Hardness 3 gives 0.81, hardness 0 gives 0.9, and anything from about 11.7 up is held
            // at 0.55.
            double f = Geometry.clamp(Tuning.HARD_BASE - hardness * Tuning.HARD_SCALE, Tuning.HARD_MIN, Tuning.HARD_MAX);
            // The stored slide is multiplied again each tick, for example -0.5, -0.405, -0.328 at
            // f 0.81, until it falls under the lock threshold and the hang branch takes over.
            double slideY = (s.slideVy != null ? s.slideVy : Math.min(realVy, 0.0)) * f;
            s.slideVy = slideY;
            dbg(p, "hard slide realVy=" + realVy + " slideY=" + slideY + " vel=" + v.getY());
            p.setVelocity(new Vector(v.getX() * Tuning.H_DAMP, slideY, v.getZ() * Tuning.H_DAMP));
            p.setFallDistance(0f);
            effects.fx(p, s, hit, block, hardness);
            return true;
        }

        // Soft block: no hang; the descent is throttled to a slide and fall damage is reduced (see onFall).
        s.hangEnd = -1;
        s.grabTick = -1;
        s.slideVy = null;
        // Rising up a soft wall keeps gravity on and resets the ramp.
        if (realVy > 0.01) { // moving up a soft wall: gravity stays on
            s.softVy = null;
            gravity(p, s, true);
            effects.fx(p, s, hit, block, hardness);
            return true;
        }
        gravity(p, s, false);
        // onFall uses this tick to scale landing damage within 2 ticks of the slide.
        s.softAt = now; // grace window reduces the upcoming landing damage
        if (now % 20 == 0 && !rules.drain(p, slot, tool)) return false; // continuous contact drains like any grip
        // Hardness 0.5 gives a cap of 0.435 blocks per tick; hardness 2 and above is held at 0.3.
        double slide = Geometry.clamp(Tuning.SOFT_MAX - hardness * Tuning.SOFT_SCALE, Tuning.SOFT_MIN, Tuning.SOFT_MAX); // slide cap: softer blocks slide faster
        // Accelerating slide: each tick the speed grows by the ramp until it reaches the cap.
        double ramp = cfg.getDouble("soft_slide_ramp"); // per-tick gain; 0 = constant cap
        // Upward motion is ignored through min(..., 0). With ramp 0.04 starting at -0.1 the speed
        // goes -0.14, -0.18 and so on down to the cap.
        double slideVy = ramp <= 0 ? -slide : Math.max((s.softVy != null ? s.softVy : Math.min(realVy, 0.0)) - ramp, -slide);
        s.softVy = slideVy;
        dbg(p, "soft slide realVy=" + realVy + " cap=" + -slide + " vy=" + slideVy + " vel=" + v.getY());
        p.setVelocity(new Vector(v.getX() * Tuning.H_DAMP, slideVy, v.getZ() * Tuning.H_DAMP));
        effects.fx(p, s, hit, block, hardness);
        return true;
    }

    // 0 = not climbing (caller falls through to hang-hold), 1 = climbed, 2 = the grip ends.
    private int climb(Player p, Session s, Hit hit, EquipmentSlot slot, ItemStack tool) {
        FileConfiguration cfg = getConfig();
        World w = p.getWorld();
        Location loc = p.getLocation();
        BlockFace face = s.pinFace;
        // Distance is measured to the pinned block's face, not the raycast hit.
        if (Geometry.wallDistance(s.pin, face, loc) > cfg.getDouble("climbing.reach")) return 0; // too far from the wall: hold grip instead

        // The ledge above the pinned column and the block at hand height after this tick's climb step.
        Block ledge = Geometry.climbLedge(w, s.pin.getX(), s.pin.getZ(), loc.getY());
        // This is the block the hands reach after this tick's climb step of climbing.speed.
        Block hands = w.getBlockAt(s.pin.getX(), (int) Math.floor(loc.getY() + cfg.getDouble("climbing.speed") + 1),
                s.pin.getZ());
        Block under = hands.getRelative(BlockFace.DOWN);
        // Soft block at hand height (above air or a hard block): stop climbing and try a launch.
        if (Geometry.solid(hands) && !rules.isHard(hands)
                && (!Geometry.solid(under) || rules.isHard(under))
                && cfg.getBoolean("climbing.stop_at_soft_block"))
            return launch.tryLaunch(p, s, tool) ? 2 : 0;
        // Any launch charge is cleared as soon as the hands are no longer at a soft block.
        s.launchCharge = 0;
        if (ledge == null || ledge.getType().getHardness() < 0) return 0; // no ledge, or an unbreakable one
        // The mantle starts within 0.45 below the ledge top, which is earlier than the 0.05 let-go
        // margin in tick.
        if (rules.isHard(ledge) && Geometry.canStand(ledge)
                && loc.getY() >= Geometry.ledgeTop(ledge) - 0.45) {
            // Mantle: near the top of a standable hard ledge, pop up and steer toward the ledge center.
            // The mantle window stops an immediate re-grab.
            boolean alongX = face.getModX() != 0;
            // On a face along X the target is the ledge center in X, while Z is only clamped into
            // the middle 0.3–0.7 of the block, so sideways position is kept where possible.
            double dx = (alongX ? ledge.getX() + 0.5 : Geometry.clamp(loc.getX(), ledge.getX() + 0.3, ledge.getX() + 0.7)) - loc.getX();
            double dz = (alongX ? Geometry.clamp(loc.getZ(), ledge.getZ() + 0.3, ledge.getZ() + 0.7) : ledge.getZ() + 0.5) - loc.getZ();
            double len = Math.sqrt(dx * dx + dz * dz);
            double fx = len > 1e-4 ? dx / len : -face.getModX(), fz = len > 1e-4 ? dz / len : -face.getModZ();
            // Example: len 0.6 gives 0.1, which is raised to 0.12; len 3 gives 0.5, which is held
            // at 0.30.
            double speed = Geometry.clamp(len / 6.0, 0.12, 0.30);
            p.setVelocity(new Vector(fx * speed, 0.47, fz * speed));
            // Stamping the window makes tryStart refuse a re-grab for 20 ticks while the player
            // pops up.
            mantled.put(p.getUniqueId(), now);
            effects.snd(loc, Sound.ITEM_ARMOR_EQUIP_GENERIC, 0.6f, 1.2f);
            return 2;
        }
        if (Geometry.climbCapped(w, ledge, loc)) return 0; // blocked above: hold grip
        double dy = cfg.getDouble("climbing.speed");
        // If the box moved up by one step would collide, no velocity is set and the grip holds.
        if (Geometry.collides(w, p.getBoundingBox().shift(0, dy, 0))) return 0; // hold grip
        p.setVelocity(new Vector(0, dy, 0));
        if (now % 20 == 0) { // once a second: upkeep drain plus climb wear
            // Drain reads the slot's current item, so a tool swapped since the tick started is the
            // one charged.
            if (!rules.drain(p, slot, p.getInventory().getItem(slot))) return 2;
            int extra = cfg.getInt("climbing.durability_cost");
            if (extra > 0) {
                if (cfg.getBoolean("climbing.damage_both_tools") && rules.dualActive(p)) {
                    rules.damage(p, EquipmentSlot.HAND, extra);
                    rules.damage(p, EquipmentSlot.OFF_HAND, extra);
                } else rules.damage(p, slot, extra);
                // An air slot after damage means the tool broke, which ends the grip.
                if (p.getInventory().getItem(slot).getType().isAir()) return 2; // tool broke climbing
            }
        }
        if (now % 10 == 0) {
            // One block up and 0.4 toward the wall, because the face normal points away from it.
            Location c = loc.clone().add(0, 1, 0).subtract(face.getModX() * 0.4, 0, face.getModZ() * 0.4);
            effects.snd(loc, Sound.BLOCK_CHAIN_STEP, 0.4f, 1.2f + (float) Math.random() * 0.2f);
            if (cfg.getBoolean("effects.particles")) w.spawnParticle(Particle.CRIT, c, 2, 0.05, 0.05, 0.05, 0.05);
        }
        return 1;
    }

    private void gravity(Player p, Session s, boolean on) {
        p.setGravity(on);
        // Tracked so end knows whether gravity needs turning back on.
        s.noGrav = !on;
    }

    private Hit raycast(Player p) {
        double reach = getConfig().getDouble("reach");
        Location eye = p.getEyeLocation();
        Vector look = eye.getDirection();
        Hit h = Geometry.resolve(p, p.getWorld().rayTraceBlocks(eye, look, reach,
                FluidCollisionMode.NEVER, true));
        if (h != null) return h; // aimed grip
        // Fall back to a horizontal ray along the look direction's yaw.
        Vector flat = new Vector(look.getX(), 0, look.getZ());
        // When looking straight up or down the flat vector is zero, so there is no fallback ray.
        if (flat.lengthSquared() < 1e-6) return null;
        return Geometry.resolve(p, p.getWorld().rayTraceBlocks(eye, flat.normalize(), reach,
                FluidCollisionMode.NEVER, true));
    }

}
