// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.event;

public abstract class Event {
    public enum Result { DENY, DEFAULT, ALLOW }
}
