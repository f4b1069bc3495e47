/*
 * Checks the rules read from config.yml: hang length by exact pickaxe key, then tag, then
 * fallback; hard and soft blocks, where overrides beat cling_everything; and the block_grip
 * multiplier. Edits are written to disk and picked up with the reload command.
 */
package net.quarolix.paper;

import static net.quarolix.paper.Rig.plugin;
import static net.quarolix.paper.Rig.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 14: the pickaxes table, block_overrides, cling_everything and block_grip from config.yml. */
class RulesTest {
    /**
     * The hang length in ticks for a bare item of that material.
     */
    private static int hang(Host h, Material m) { return plugin(h).rules.hangTicks(new ItemStack(m)); }

    /**
     * Places the block at 9 9 9, away from any scene, and asks the rules whether it counts as
     * hard.
     */
    private static boolean hard(Host h, Material m) {
        h.run("block 9 9 9 " + m);
        return plugin(h).rules.isHard(h.world.getBlockAt(9, 9, 9));
    }

    @Test
    void thePickaxesTableTakesExactKeysThenTagsThenTheFallback() throws Exception {
        // Turns the wooden pickaxe's line into a tag line at 6.0 s and deletes the stone pickaxe's
        // line, so both fall to the tag: 6.0 x 20 = 120.
        Host h = Rig.start("  minecraft:wooden_pickaxe: [2.0, 1]\n", "  \"#minecraft:pickaxes\": [6.0, 1]\n",
                "  minecraft:stone_pickaxe: [2.5, 1]\n", "");
        assertEquals(120, hang(h, Material.WOODEN_PICKAXE)); // the tag
        assertEquals(120, hang(h, Material.STONE_PICKAXE));
        assertEquals(60, hang(h, Material.IRON_PICKAXE)); // its exact key wins over the tag
        assertFalse(plugin(h).rules.isPickaxe(new ItemStack(Material.BREAD)));
        Files.writeString(Rig.config, Files.readString(Rig.config).replace("  \"#minecraft:pickaxes\": [6.0, 1]\n", ""));
        h.run("cmd quarolix reload");
        assertEquals(60, hang(h, Material.WOODEN_PICKAXE)); // the vanilla tag with the fallback stats
    }

    @Test
    void overridesBeatClingEverythingAndABadValueIsIgnored() throws Exception {
        Host h = Rig.start();
        assertTrue(hard(h, Material.STONE));
        assertFalse(hard(h, Material.DIRT));
        // Makes stone soft and dirt hard, gives sand an invalid value, and turns cling_everything
        // on.
        Files.writeString(Rig.config, Files.readString(Rig.config).replace("block_overrides: {}",
                "block_overrides: {\"minecraft:stone\": soft, \"minecraft:dirt\": hard, \"minecraft:sand\": maybe}")
                .replace("cling_everything: false", "cling_everything: true"));
        h.run("cmd quarolix reload");
        assertTrue(said(h, "WARNING [Quarolix] Ignoring block_overrides.minecraft:sand: must be \"hard\" or \"soft\""));
        // Stone stays soft with cling_everything on, so the override wins.
        assertFalse(hard(h, Material.STONE));
        assertTrue(hard(h, Material.DIRT));
        assertTrue(hard(h, Material.SAND)); // cling_everything
    }

    @Test
    void blockGripMultipliesTheHangByExactKeyThenTag() throws Exception {
        Host h = Rig.hanging("block_grip: {}", "block_grip: {\"#minecraft:base_stone_overworld\": 1.5, \"minecraft:iron_block\": 2.0}");
        Session s = plugin(h).sessions.get(h.player.getUniqueId());
        // Stone is in base_stone_overworld, so 60 ticks x 1.5 = 90.
        assertEquals(90, s.hangEnd - s.grabTick);
        h.run("block 9 9 9 iron_block");
        assertEquals(2.0, plugin(h).rules.gripMult(h.world.getBlockAt(9, 9, 9)));
        h.run("block 9 9 9 dirt");
        // Dirt matches neither entry and gets 1.0.
        assertEquals(1.0, plugin(h).rules.gripMult(h.world.getBlockAt(9, 9, 9)));
    }
}
