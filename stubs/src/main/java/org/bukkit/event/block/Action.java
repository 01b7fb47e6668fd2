// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.event.block;

public enum Action { PHYSICAL, RIGHT_CLICK_BLOCK }
