// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit;

public enum Material {
	AIR, STONE, SAND, GRAVEL, GOLD_PLATE;

	public boolean hasGravity() {
		return this == SAND || this == GRAVEL;
	}
}
