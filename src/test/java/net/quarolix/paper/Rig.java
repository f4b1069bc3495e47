package net.quarolix.paper;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.inventory.meta.Damageable;

import standin.Host;

/** Starts the stand-in server with the plug-in and builds the scenes the tests climb in. */
final class Rig {
    /** A floor at y 59 and a stone wall at x 0 from y 60 to 80, its east face at x 1. */
    static final String WALL = "fill -3 59 -3 5 59 8 stone\nfill 0 60 -3 0 80 8 stone\n";

    /** The player falling beside the wall with an iron pickaxe, 6 ticks after he is let go at y 80. */
    static final String FALL = WALL + "player 1.4 80 0.5 90 0\nhold main iron_pickaxe\ntick 6\n";

    /** The config.yml of the server started last. */
    static Path config;

    private Rig() {}

    /** A server with the datapack; with edits, config.yml is the bundled one with each (old, new) pair replaced. */
    static Host start(String... edits) throws Exception {
        Path plugins = Files.createTempDirectory(Path.of("target"), "plugins");
        config = plugins.resolve("Quarolix/config.yml");
        if (edits.length > 0) {
            String config = new String(Rig.class.getResourceAsStream("/config.yml").readAllBytes());
            for (int i = 0; i < edits.length; i += 2) {
                assertTrue(config.contains(edits[i]), edits[i]);
                config = config.replace(edits[i], edits[i + 1]);
            }
            Files.createDirectories(Rig.config.getParent());
            Files.writeString(Rig.config, config);
        }
        return new Host(plugins.toFile(), false, new File("datapack"));
    }

    /** Falls past the wall (built by scene) holding item, gripping it with held right-clicks, 25 ticks on. */
    static Host hangingOn(String scene, String item, String... edits) throws Exception {
        Host h = start(edits);
        h.run(scene + "player 1.4 80 0.5 90 0\nhold main " + item + "\nuse on\ntick 25");
        return h;
    }

    static Host hanging(String... edits) throws Exception { return hangingOn(WALL, "iron_pickaxe", edits); }

    static QuarolixPlugin plugin(Host h) { return (QuarolixPlugin) h.plugin; }

    static boolean gripping(Host h) { return plugin(h).sessions.containsKey(h.player.getUniqueId()); }

    static boolean said(Host h, String text) { return h.lines.stream().anyMatch(l -> l.contains(text)); }

    /** The tick of the first line holding text. */
    static int when(Host h, String text) {
        String line = h.lines.stream().filter(l -> l.contains(text)).findFirst().orElseThrow();
        return Integer.parseInt(line.substring(1, line.indexOf(']')));
    }

    static int damage(Host h) {
        return ((Damageable) h.player.getInventory().getItemInMainHand().getItemMeta()).getDamage();
    }

    static double x(Host h) { return h.player.getLocation().getX(); }
    static double y(Host h) { return h.player.getLocation().getY(); }
    static double z(Host h) { return h.player.getLocation().getZ(); }
}
