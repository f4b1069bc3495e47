// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
}
