// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class ExplosionPrimeEvent extends Event {
	private final Entity entity;
	private final float radius;

	public ExplosionPrimeEvent(Entity entity, float radius) {
		this.entity = entity;
		this.radius = radius;
	}

	public Entity getEntity() { return entity; }
	public float getRadius() { return radius; }
}
