// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit;

import java.util.Locale;

public final class NamespacedKey {
    private final String namespace, key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** "ns:key" or "key" (minecraft); null when a part holds a character keys may not. */
    public static NamespacedKey fromString(String s) {
        String[] p = s.split(":", -1);
        if (p.length > 2 || !s.equals(s.toLowerCase(Locale.ROOT))) return null;
        String ns = p.length == 2 ? p[0] : "minecraft", k = p[p.length - 1];
        return ns.matches("[a-z0-9._-]+") && k.matches("[a-z0-9/._-]+") ? new NamespacedKey(ns, k) : null;
    }

    @Override public boolean equals(Object o) { return o instanceof NamespacedKey n && n.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
