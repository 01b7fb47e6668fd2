// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.inventory;

public class ItemStack {
}
