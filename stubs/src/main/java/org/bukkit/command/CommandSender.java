// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
