// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

/** The stand-in server's YAML configuration extends this. */
public abstract class FileConfiguration implements ConfigurationSection {
}
