package net.quarolix.paper;

import static net.quarolix.paper.Rig.gripping;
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

/** Jobs 1 and 2: start and stop, and the command. */
class ServerTest {
    @Test
    void enablingWritesTheDefaultConfig() throws Exception {
        Host h = Rig.start();
        // Enabling copies the bundled config to disk, and the getters read the same defaults.
        assertTrue(Files.readString(Rig.config).contains("use_heartbeat_ticks: 10"));
        assertEquals(-30.0, plugin(h).getConfig().getDouble("climbing.look_pitch"));
        // The default iron pickaxe line [3.0, 1] gives 3.0 x 20 = 60 ticks.
        assertEquals(60, plugin(h).rules.hangTicks(new ItemStack(Material.IRON_PICKAXE)));
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        Host h = Rig.start();
        Files.writeString(Rig.config, Files.readString(Rig.config)
                .replace("minecraft:iron_pickaxe: [3.0, 1]", "minecraft:iron_pickaxe: [7.0, 1]"));
        h.run("cmd quarolix reload");
        assertTrue(said(h, "] Quarolix config reloaded."));
        // 7.0 x 20 = 140 ticks, which shows the edited file was read.
        assertEquals(140, plugin(h).rules.hangTicks(new ItemStack(Material.IRON_PICKAXE)));
    }

    @Test
    void otherArgumentsPrintTheUsageAndTabOffersReload() throws Exception {
        Host h = Rig.start();
        // An unknown argument, then tab completion for a matching prefix and a non-matching one.
        h.run("cmd quarolix foo\ntab quarolix re\ntab quarolix x");
        assertTrue(said(h, "] /quarolix reload"));
        assertTrue(said(h, "] completions [reload]"));
        assertTrue(said(h, "] completions []"));
    }

    @Test
    void stoppingEndsTheGripWithGravityBack() throws Exception {
        Host h = Rig.hanging();
        assertTrue(gripping(h));
        h.lines.clear();
        assertFalse(h.run("stop"));
        assertFalse(gripping(h));
        // Gravity is given back as the plug-in shuts down.
        assertTrue(said(h, "] gravity on"));
    }
}
