// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	private final String name;
	private final Map<Block, Material> types = new HashMap<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() { return name; }

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location l) {
		return getBlockAt((int) Math.floor(l.getX()), (int) Math.floor(l.getY()), (int) Math.floor(l.getZ()));
	}

	/**
	 * Unset blocks read as AIR, so this world starts empty, with no generated terrain.
	 */
	public Material getType(Block b) {
		return types.getOrDefault(b, Material.AIR);
	}

	public void setType(Block b, Material type) {
		types.put(b, type);
	}

	public void playSound(Location l, Sound sound, float volume, float pitch) {
		System.out.println("sound " + sound + " at " + l);
	}

	public void playEffect(Location l, Effect effect, int data) {
		System.out.println("effect " + effect + " at " + l);
	}
}
