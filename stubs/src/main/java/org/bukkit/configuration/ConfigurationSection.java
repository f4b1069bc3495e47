// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Paths are dotted: "climbing.speed" is key speed of section climbing. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean isSet(String path);
    String getString(String path, String def);
    int getInt(String path);
    double getDouble(String path);
    boolean getBoolean(String path);
    List<Double> getDoubleList(String path);
    ConfigurationSection getConfigurationSection(String path);
}
