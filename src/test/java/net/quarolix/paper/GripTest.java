/*
 * Exercises the grip from a falling right-click onward: the damage and sound on the grab, the
 * still hang once the slide stops, and the timed slip. It also covers a second pickaxe stretching
 * the hang, letting go when clicks stop, ending on a tool switch or drift, the soft dirt slide,
 * and each case tryStart refuses.
 */
package net.quarolix.paper;

import static net.quarolix.paper.Rig.FALL;
import static net.quarolix.paper.Rig.WALL;
import static net.quarolix.paper.Rig.damage;
import static net.quarolix.paper.Rig.gripping;
import static net.quarolix.paper.Rig.plugin;
import static net.quarolix.paper.Rig.said;
import static net.quarolix.paper.Rig.y;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 3 to 6: the grip, the hang, letting go and the soft slide. */
class GripTest {
    @Test
    void aFallingRightClickGripsAndHangsStillAfterTheSlide() throws Exception {
        Host h = Rig.start();
        h.run(FALL + "use");
        assertTrue(gripping(h));
        assertEquals(1, damage(h)); // fall speed 0.30 x hardness 1.5 x 3, rounded
        assertTrue(said(h, "sound BLOCK_STONE_BREAK PLAYERS volume 1.60"));
        // Holding right-click keeps the grip going for 25 ticks, long enough for the slide to stop
        // and gravity to be switched off.
        h.run("use on\ntick 25");
        assertTrue(said(h, "gravity off"));
        double y = y(h);
        h.run("tick 10");
        assertEquals(y, y(h));
        assertTrue(y < 78);
    }

    @Test
    void theHangRunsItsTimeAndSlipsWithTheSlipCooldown() throws Exception {
        Host h = Rig.hanging();
        Session s = plugin(h).sessions.get(h.player.getUniqueId());
        // The default table gives the iron pickaxe 3.0 s, and 3.0 x 20 = 60 ticks.
        assertEquals(60, s.hangEnd - s.grabTick);
        h.run("tick 70");
        assertFalse(gripping(h));
        assertTrue(said(h, "cooldown IRON_PICKAXE 40 ticks"));
        assertTrue(said(h, "sound ENTITY_ITEM_BREAK"));
        assertTrue(h.player.hasCooldown(Material.IRON_PICKAXE));
    }

    @Test
    void aSecondPickaxeLengthensTheHangUntilItIsGone() throws Exception {
        Host h = Rig.start();
        h.run(FALL + "hold off stone_pickaxe\nuse on\ntick 25");
        Session s = plugin(h).sessions.get(h.player.getUniqueId());
        // The stone pickaxe in the off hand adds 30 ticks to the main hand's 60.
        assertEquals(90, s.hangEnd - s.grabTick);
        // Emptying the off hand recomputes hangEnd from the same grabTick on the next tick.
        h.run("hold off air\ntick 1");
        assertEquals(60, s.hangEnd - s.grabTick);
    }

    @Test
    void withoutRightClicksTheGripLetsGoWithTheReleaseCooldown() throws Exception {
        Host h = Rig.start();
        // A single use that is not held, so the grip lives on that one click alone.
        h.run(FALL + "hold off stone_pickaxe\nuse\ntick 10");
        assertTrue(gripping(h));
        // The eleventh tick without a click lets go, and both pickaxes get the 20-tick release
        // cooldown rather than the 40-tick slip one.
        h.run("tick 1");
        assertFalse(gripping(h));
        assertTrue(said(h, "cooldown IRON_PICKAXE 20 ticks"));
        assertTrue(said(h, "cooldown STONE_PICKAXE 20 ticks"));
    }

    @Test
    void switchingAwayOrDriftingEndsTheGrip() throws Exception {
        Host h = Rig.hanging();
        h.run("hold main bread\ntick 1");
        assertFalse(gripping(h));
        assertTrue(h.player.hasCooldown(Material.IRON_PICKAXE)); // the grab's tool
        h = Rig.hanging();
        // Moves him 3 blocks along the wall, from z 0.5 to 3.5, while he still holds the grip.
        h.run("player 1.4 70 3.5 90 0\ntick 1");
        assertFalse(gripping(h));
    }

    @Test
    void aDirtWallSlidesAtTheCapAndSoftensTheLanding() throws Exception {
        Host h = Rig.hangingOn("fill -3 59 -3 5 59 8 stone\nfill 0 60 -3 0 80 8 dirt\n", "iron_pickaxe");
        assertTrue(gripping(h));
        assertEquals(-0.435, h.player.getVelocity().getY(), 1e-9); // 0.5 - hardness 0.5 x 0.13
        h.run("tick 40");
        assertTrue(said(h, "fall damage 3.0")); // 16 x 0.5, capped at 3
    }

    @Test
    void tryStartRefuses() throws Exception {
        Host h = Rig.start();
        // Bedrock fills the wall from z -3 to -2, which is the spot the fourth case faces.
        h.run(WALL + "fill 0 60 -3 0 80 -2 bedrock");
        // The last case lets one click run out so that the release cooldown starts, then tries
        // again about 7 ticks into its 20.
        String[] refused = {
            "player 1.4 60 0.5 90 0\nhold main iron_pickaxe\ntick 6", // on the ground
            "player 1.4 80 0.5 90 0\nhold main bread\ntick 6", // no pickaxe
            "player 1.4 62.3 0.5 90 0\nhold main iron_pickaxe\ntick 4", // falling, 1.84 above the ground
            "player 1.4 80 -2.5 90 0\ntick 6", // bedrock
            "player 1.4 80 0.5 90 0\ntick 6\nuse\ntick 12\nplayer 1.4 80 0.5 90 0\ntick 6", // release cooldown
        };
        // Every case reuses the same server and player; each setup places him afresh before the
        // use, and a failure names its setup on one line.
        for (String setup : refused) {
            h.run(setup + "\nuse");
            assertFalse(gripping(h), setup.replace("\n", "; "));
        }
        // Twenty more ticks let that cooldown expire, so the same grab succeeds.
        h.run("tick 20\nplayer 1.4 80 0.5 90 0\ntick 6\nuse");
        assertTrue(gripping(h));
    }
}
