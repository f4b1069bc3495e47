/*
 * Checks that leaving the game or dying while hanging tears the grip down, and that turning on
 * debug in config.yml logs each step under the player's name.
 */
package net.quarolix.paper;

import static net.quarolix.paper.Rig.gripping;
import static net.quarolix.paper.Rig.plugin;
import static net.quarolix.paper.Rig.said;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 16 and 17: quitting and dying end the grip; debug logs. */
class CleanupTest {
    @Test
    void quittingEndsTheGripAndDropsThePlayersSamples() throws Exception {
        Host h = Rig.hangingOn(Rig.WALL + "hold off bread\n", "iron_pickaxe");
        assertTrue(h.player.hasCooldown(Material.BREAD));
        // Clearing the log first means the said checks below match only output that comes after
        // the quit, not output from the grab.
        h.lines.clear();
        h.run("quit");
        assertFalse(gripping(h));
        assertTrue(said(h, "gravity on"));
        assertTrue(said(h, "progress 0.00"));
        // The off-hand lock that the grip put on the bread has to be lifted as well.
        assertFalse(h.player.hasCooldown(Material.BREAD));
        assertFalse(plugin(h).prevY.containsKey(h.player.getUniqueId()));
    }

    @Test
    void dyingEndsTheGrip() throws Exception {
        Host h = Rig.hanging();
        h.lines.clear();
        h.run("die");
        assertFalse(gripping(h));
        assertTrue(said(h, "gravity on"));
    }

    @Test
    void debugLogsWithThePlayersName() throws Exception {
        // Swaps the bundled debug: false for true before the server starts, so the grab itself is
        // logged.
        Host h = Rig.hanging("debug: false", "debug: true");
        assertTrue(said(h, "INFO [Quarolix] [Climber] use RIGHT_CLICK_BLOCK"));
        assertTrue(said(h, "INFO [Quarolix] [Climber] start? tool=true ground=false"));
        assertTrue(said(h, "INFO [Quarolix] [Climber] hard slide"));
        assertTrue(said(h, "INFO [Quarolix] [Climber] hang realVy"));
    }
}
