// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.entity;

import org.bukkit.Location;

public class Player extends Entity {
	private final String name;
	private boolean op, sneaking;

	public Player(String name, Location location) {
		super(location);
		this.name = name;
	}

	public String getName() { return name; }
	public boolean isOp() { return op; }
	public void setOp(boolean op) { this.op = op; }
	public boolean isSneaking() { return sneaking; }
	public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

	/**
	 * This always succeeds and stores a copy, whereas Bukkit's teleport can return false.
	 */
	public boolean teleport(Location l) {
		setLocation(l.clone());
		System.out.println(name + " teleported to " + l);
		return true;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
