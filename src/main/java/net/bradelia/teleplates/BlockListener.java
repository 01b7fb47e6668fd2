/*
 * Protects registered plate pairs from pistons and explosions: each handler asks
 * TelePlates.supportsPlate about the affected blocks and cancels the whole event on the first hit.
 */
package net.bradelia.teleplates;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;

public class BlockListener implements Listener {
	@EventHandler
	public void on(BlockPistonExtendEvent e)
	{
		for(Block b : e.getBlocks())
			if(TelePlates.instance.supportsPlate(b.getLocation()))
			{
				e.setCancelled(true);
				return;
			}
	}
	@EventHandler
	public void on(ExplosionPrimeEvent e)
	{
		float rad = e.getRadius();
		Location loc = e.getEntity().getLocation();
		// Scans a cube of side 2*ceil(rad)+1 around the entity and skips corners beyond the
		// radius, so a radius of 4 gives 9x9x9 = 729 blocks.
		int blocks = (int) Math.ceil(rad);
		for(int x=-blocks;x<=blocks;x++)
			for(int y=-blocks;y<=blocks;y++)
				for(int z=-blocks;z<=blocks;z++)
				{
					Block b = loc.getBlock().getRelative(x, y, z);
					if(loc.distance(b.getLocation()) > rad)
						continue;
					if(TelePlates.instance.supportsPlate(b.getLocation()))
					{
						e.setCancelled(true);
						return;
					}
				}
	}
}
