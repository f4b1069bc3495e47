// Stand-in server for Quarolix (stubs/), not Paper: a FileConfiguration over SnakeYAML.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

/** A YAML mapping read with dotted paths; its keys keep the file's order. */
public final class YamlConfig extends FileConfiguration {
    private final Map<?, ?> map;

    private YamlConfig(Map<?, ?> map) { this.map = map; }

    public static YamlConfig load(File file) {
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            return new YamlConfig(new Yaml().load(in) instanceof Map<?, ?> m ? m : Map.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object get(String path) {
        Object o = map;
        for (String key : path.split("\\.")) o = o instanceof Map<?, ?> m ? m.get(key) : null;
        return o;
    }

    /** The keys of this section; deep listing is not served. */
    @Override public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Object k : map.keySet()) keys.add(String.valueOf(k));
        return keys;
    }

    @Override public boolean isSet(String path) { return get(path) != null; }
    @Override public String getString(String path, String def) { Object o = get(path); return o != null ? o.toString() : def; }
    /**
     * This stub has no defaults section, so a missing or non-number value gives 0, where Bukkit
     * falls back to a default if one is set.
     */
    @Override public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
    @Override public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }
    @Override public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }

    @Override public List<Double> getDoubleList(String path) {
        List<Double> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o instanceof Number n) out.add(n.doubleValue());
        return out;
    }

    @Override public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new YamlConfig(m) : null;
    }
}
