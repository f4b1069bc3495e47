// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }
