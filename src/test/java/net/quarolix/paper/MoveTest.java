/*
 * Drives a player who is already hanging through each move: climbing by looking up, mantling onto
 * the top, charging through a soft cap, shimmying sideways, and the double-sneak wall-jump. Every
 * move is triggered only by look, sneak presses and ticks fed to the host.
 */
package net.quarolix.paper;

import static net.quarolix.paper.Rig.gripping;
import static net.quarolix.paper.Rig.plugin;
import static net.quarolix.paper.Rig.said;
import static net.quarolix.paper.Rig.when;
import static net.quarolix.paper.Rig.x;
import static net.quarolix.paper.Rig.y;
import static net.quarolix.paper.Rig.z;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 7 to 11: climb, mantle, launch, shimmy and wall-jump, from a hang. */
class MoveTest {
    /**
     * Only the floor at y 59, so each test builds its own wall on top of it.
     */
    private static final String FLOOR = "fill -3 59 -3 5 59 8 stone\n";

    @Test
    void lookingUpClimbsUntilABlockIsOverHisHead() throws Exception {
        Host h = Rig.hanging();
        double y = y(h);
        // At yaw 90 he still faces the wall, and pitch -45 is steeper than the default look_pitch
        // of -30, so he climbs.
        h.run("look 90 -45\ntick 5");
        assertEquals(y + 1.0, y(h), 1e-6); // 5 ticks at climbing.speed 0.2
        // Stone placed 4 above his feet, in his own column x 1, stops the climb without ending the
        // grip.
        h.run("block 1 " + (int) (y + 4) + " 0 stone\ntick 15");
        double held = y(h);
        h.run("tick 10");
        assertEquals(held, y(h));
        assertTrue(gripping(h));
    }

    @Test
    void climbingToTheTopMantlesOntoIt() throws Exception {
        // The wall ends at y 78, so its top is y 79; an x under 1 puts him over the wall itself.
        Host h = Rig.hangingOn(FLOOR + "fill 0 60 -3 0 78 8 stone\n", "iron_pickaxe");
        h.run("look 90 -45\ntick 60");
        assertFalse(gripping(h));
        assertEquals(79.0, y(h), 1e-9);
        assertTrue(x(h) < 1);
        assertTrue(h.player.isOnGround());
        assertTrue(plugin(h).hasMantled(h.player)); // renewed on landing while looking up
        assertFalse(h.player.hasCooldown(Material.IRON_PICKAXE));
    }

    @Test
    void climbingIntoASoftCapChargesThenLaunchesOntoIt() throws Exception {
        // Stone runs to y 76 under two blocks of dirt, so the launch lands him on y 79.
        Host h = Rig.hangingOn(FLOOR + "fill 0 60 -3 0 76 8 stone\nfill 0 77 -3 0 78 8 dirt\n", "iron_pickaxe");
        h.run("look 90 -45\ntick 80");
        // The charge lasts 29 ticks, from the first block particle to the first cloud.
        assertEquals(29, when(h, "particle CLOUD x14") - when(h, "particle BLOCK x4 "));
        assertTrue(said(h, "sound BLOCK_GRAVEL_HIT PLAYERS volume 0.64 pitch 0.55"));
        assertEquals(79.0, y(h), 1e-9);
        assertTrue(x(h) < 1);
    }

    @Test
    void lookingAlongTheWallShimmiesOntoHardBlocksOnly() throws Exception {
        Host h = Rig.hangingOn(Rig.WALL + "fill 0 60 4 0 80 8 dirt\n", "iron_pickaxe");
        // Yaw 45 faces the wall and south (+z), toward the dirt.
        h.run("look 45 0\ntick 40");
        assertTrue(z(h) > 3 && z(h) < 3.7, "z " + z(h)); // past max_drift 2, short of the dirt at z 4
        assertTrue(gripping(h));
        // The pin stays on the last stone block, at z 3.
        assertEquals(3, plugin(h).sessions.get(h.player.getUniqueId()).pin.getZ());
    }

    @Test
    void sneakingTwiceWithinTheWindowKicksOffTheWall() throws Exception {
        Host h = Rig.hanging();
        h.run("sneak on\ntick 2\nsneak off\ntick 11\nsneak on\ntick 2");
        assertTrue(gripping(h)); // pressed again after 11 ticks: outside wall_jump.time_window
        // This second press comes 2 ticks after release, inside the window, and kicks him east,
        // away from the wall.
        h.run("sneak off\ntick 2\nsneak on\ntick 1");
        assertFalse(gripping(h));
        assertTrue(said(h, "velocity 0.600 0.500 0.000"));
        assertTrue(said(h, "cooldown IRON_PICKAXE 40 ticks"));
        assertTrue(x(h) > 1.9);
    }
}
