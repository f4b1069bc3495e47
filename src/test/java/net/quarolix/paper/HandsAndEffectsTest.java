/*
 * Checks that gripping locks the other hand, and that sounds, particles and block cracks follow
 * config.yml, the block and the tool.
 */
package net.quarolix.paper;

import static net.quarolix.paper.Rig.FALL;
import static net.quarolix.paper.Rig.gripping;
import static net.quarolix.paper.Rig.said;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 12 and 13: the other hand while gripping, and the effects. */
class HandsAndEffectsTest {
    @Test
    void theOtherHandIsLockedWhileGripping() throws Exception {
        Host h = Rig.start();
        h.run(FALL + "hold off bread\nuse\ntick 1");
        assertTrue(gripping(h));
        assertTrue(h.player.hasCooldown(Material.BREAD));
        assertTrue(said(h, "OFF_HAND raised using BREAD"));
        assertTrue(said(h, "hand lowered"));
        // Eating, shooting and using stone newly put in the off hand are each blocked while
        // gripping.
        h.run("eat\nshoot\nhold off stone\nuse");
        assertTrue(said(h, "eating cancelled"));
        assertTrue(said(h, "arrow cancelled"));
        assertTrue(said(h, "OFF_HAND use of STONE denied"));
        h.run("tick 1");
        assertFalse(h.player.hasCooldown(Material.BREAD)); // swapped: the old item is freed
        // With only one click, the grip ends within these 12 ticks; after that the stone is free
        // and eating works again.
        h.run("tick 12");
        assertFalse(gripping(h));
        assertFalse(h.player.hasCooldown(Material.STONE));
        h.run("eat");
        assertTrue(said(h, "eats"));
    }

    @Test
    void soundsAndParticlesFollowTheirSettingsWhileCracksStay() throws Exception {
        Host h = Rig.hanging("sounds: true", "sounds: false", "particles: true", "particles: false");
        assertFalse(said(h, "sound "));
        assertFalse(said(h, "particle "));
        // The crack on the gripped block still shows with both effects turned off.
        assertTrue(said(h, "crack 0.00 77.00 0.00 progress 0.55 source -33"));
        h.run("use off\ntick 12");
        assertFalse(gripping(h));
        // Letting go sends the crack back to progress 0.00.
        assertTrue(said(h, "crack 0.00 77.00 0.00 progress 0.00"));
        // A volume of 0 silences every sound while particles stay on.
        h = Rig.hanging("volume: 0.8", "volume: 0");
        assertFalse(said(h, "sound "));
        assertTrue(said(h, "particle CRIT"));
    }

    @Test
    void metalSparksSandDustsAndAWornToolWarns() throws Exception {
        Host h = Rig.hangingOn("fill 0 60 -3 0 80 8 iron_block\n", "iron_pickaxe");
        assertTrue(said(h, "particle ELECTRIC_SPARK"));
        h = Rig.hangingOn("fill 0 60 -3 0 80 8 sand\n", "golden_pickaxe",
                "minecraft:golden_pickaxe: [2.0, 2]", "minecraft:golden_pickaxe: [2.0, 13]");
        h.run("tick 20");
        assertTrue(said(h, "particle POOF"));
        assertTrue(said(h, "sound ENTITY_ITEM_BREAK PLAYERS volume 0.40 pitch 1.60")); // 6 of 32 left
    }
}
