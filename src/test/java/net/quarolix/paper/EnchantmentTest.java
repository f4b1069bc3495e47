/*
 * Checks how the datapack's grip, spring, momentum and shimmy enchantments change the hang, the
 * wall-jump and the traverse, and that a huge unbreaking level spares the tool.
 */
package net.quarolix.paper;

import static net.quarolix.paper.Rig.WALL;
import static net.quarolix.paper.Rig.damage;
import static net.quarolix.paper.Rig.plugin;
import static net.quarolix.paper.Rig.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 15: the datapack's enchantments and unbreaking. */
class EnchantmentTest {
    @Test
    void gripLengthensTheHang() throws Exception {
        Host h = Rig.hangingOn(WALL, "iron_pickaxe quarolix:grip=2");
        // The hang length is hangEnd minus grabTick in ticks: 2 levels of 0.5 s each add 1 s,
        // which is 20 ticks, so 60 + 20 = 80.
        Session s = plugin(h).sessions.get(h.player.getUniqueId());
        assertEquals(80, s.hangEnd - s.grabTick); // 60 + 2 x 0.5 s
    }

    @Test
    void springRaisesTheWallJumpAndMomentumShortensItsCooldown() throws Exception {
        Host h = Rig.hangingOn(WALL, "iron_pickaxe quarolix:spring=2 quarolix:momentum=3");
        // Press, release, then press again inside the window: the same double sneak that MoveTest
        // uses, whose plain kick is 0.600 0.500.
        h.run("sneak on\ntick 2\nsneak off\ntick 2\nsneak on\ntick 1");
        assertTrue(said(h, "velocity 0.900 0.750 0.000")); // x 1.5
        assertTrue(said(h, "cooldown IRON_PICKAXE 10 ticks")); // 40 - 3 x 10
    }

    @Test
    void shimmySpeedsTheTraverse() throws Exception {
        Host h = Rig.hangingOn(WALL, "iron_pickaxe quarolix:shimmy=2");
        h.run("look 45 0\ntick 2");
        assertTrue(said(h, "velocity 0.000 0.000 0.150"));
    }

    @Test
    void unbreakingSparesTheToolAndUnknownEnchantmentsAreRefused() throws Exception {
        Host h = Rig.hangingOn(WALL, "iron_pickaxe minecraft:unbreaking=1000000");
        // Forty more ticks of hanging leave the pickaxe's damage at 0.
        h.run("tick 40");
        assertEquals(0, damage(h));
        h.run("hold main iron_pickaxe quarolix:nothing=1");
        assertTrue(said(h, "no enchantment quarolix:nothing"));
    }
}
