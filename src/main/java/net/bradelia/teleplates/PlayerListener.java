/*
 * Handles player actions on gold pressure plates: sneaking placements build a pair in two steps,
 * stepping on a paired plate teleports to its partner, and breaking a plate or the block under it
 * removes the pair. Pairs are read from and written to TelePlates' config on each event. The
 * half-made pair and the teleport cooldown live only in this listener's memory, and TelePlates
 * reads lastPlates so a pending first plate also counts as protected.
 */
package net.bradelia.teleplates;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerListener implements Listener {
	/**
	 * This is read when the listener is constructed, so TelePlates must set instance before
	 * creating it.
	 */
	private TelePlates plugin = TelePlates.instance;
	/**
	 * Maps each player to the first plate of a pair that is still waiting for its second
	 * placement.
	 */
	private Map<Player,Block> lastPlates = new HashMap<Player,Block>();
	/**
	 * Holds players inside their post-teleport cooldown; stepping on a plate during it does
	 * nothing.
	 */
	private List<Player> blockedPlayers = new ArrayList<Player>();
	
	private void teleport(final Player p, Location loc)
	{
		p.teleport(loc);
		// block the player from teleporting again for 60 ticks
		blockedPlayers.add(p);
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new BukkitRunnable() {
			@Override
			public void run()
			{
				blockedPlayers.remove(p);
			}
		}, 60L);
	}
	
	private void teleportEffect(Location loc)
	{
		loc.getWorld().playSound(loc, Sound.ENDERMAN_TELEPORT, 5, 1);
		loc.getWorld().playEffect(loc, Effect.SMOKE,4);
		loc.getWorld().playEffect(new Location(loc.getWorld(), loc.getX()+0.25f,loc.getY(),loc.getZ()+0.25f), Effect.SMOKE,4);
		loc.getWorld().playEffect(new Location(loc.getWorld(), loc.getX()-0.25f,loc.getY(),loc.getZ()-0.25f), Effect.SMOKE,4);
		loc.getWorld().playEffect(new Location(loc.getWorld(), loc.getX()-0.25f,loc.getY(),loc.getZ()+0.25f), Effect.SMOKE,4);
		loc.getWorld().playEffect(new Location(loc.getWorld(), loc.getX()+0.25f,loc.getY(),loc.getZ()-0.25f), Effect.SMOKE,4);
	}
	
	@EventHandler(ignoreCancelled = true)
	public void on(PlayerInteractEvent e)
	{
		Block b = e.getClickedBlock();
		Player p = e.getPlayer();
		if(b == null)
			return;
		// PHYSICAL is the action for stepping on the plate, so clicks on it are ignored.
		if(!b.getType().equals(Material.GOLD_PLATE) || !e.getAction().equals(Action.PHYSICAL))
			return;
		if(!plugin.getLocationPairMap(plugin.PAIRS_PATH).containsKey(b.getLocation()) && !plugin.getLocationPairMap(plugin.PAIRS_PATH).containsValue(b.getLocation()))
			return;
		// Without a Vault permission provider every player may use plates; with one, only ops or
		// holders of TelePlates.use may.
		if(TelePlates.permission != null && !p.isOp() && !TelePlates.permission.has(p, "TelePlates.use"))
			return;
		
		// The press is cancelled before the cooldown check, so it is cancelled even when the
		// player is on cooldown and nothing else happens.
		e.setCancelled(true);
		
		if(blockedPlayers.contains(p))
			return;

		Location dest;
		// Each call rebuilds the map from config with fresh Location objects, so the add calls
		// below do not change stored pairs.
		for(Map.Entry<Location,Location> entry : plugin.getLocationPairMap(plugin.PAIRS_PATH).entrySet())
		{
			if(entry.getKey().equals(null) || entry.getValue().equals(null))
				continue;
			dest = null;
			Location key = entry.getKey();
			Location val = entry.getValue();
			if(b.getLocation().equals(key))
				dest = val;
			else if(b.getLocation().equals(val))
				dest = key;
			if(dest != null)
			{
				// The player's facing is kept, and adding 0.5 on x and z centres them on the
				// block, so block 10,64,-3 becomes 10.5,64,-2.5.
				dest.setYaw(p.getLocation().getYaw());
				dest.setPitch(p.getLocation().getPitch());
				teleport(p, dest.add(0.5D, 0D, 0.5D));
				teleportEffect(val.add(0D,1D,0D));
				teleportEffect(key.add(0D,1D,0D));
			}
		}
	}
	@EventHandler(ignoreCancelled = true)
	public void on(BlockPlaceEvent e)
	{
		Player p = e.getPlayer();
		Block b = e.getBlock();
		// Only a gold plate placed while sneaking starts or completes a pair; ordinary placements
		// pass through.
		if(!b.getType().equals(Material.GOLD_PLATE) || !p.isSneaking())
			return;
		if(TelePlates.permission != null)
		{
			if(!p.isOp() && !TelePlates.permission.has(p, "TelePlates.create"))
			{
				p.sendMessage(ChatColor.RED + "Insufficient Permissions.");
				return;
			}
		} else if(!p.isOp()) {
			p.sendMessage(ChatColor.RED + "Insufficient Permissions.");
			return;
		}
		if(lastPlates.containsKey(p))
		{
			Block first = lastPlates.get(p);
			lastPlates.remove(p);
			plugin.saveLocationPair(plugin.PAIRS_PATH, new AbstractMap.SimpleEntry<Location,Location>(first.getLocation(),b.getLocation()));
			p.sendMessage(TelePlates.prefix+"TelePlate pair set!");
		} else {
			lastPlates.put(p, b);
			p.sendMessage(TelePlates.prefix+"First TelePlate set!");
		}
	}
	@EventHandler(ignoreCancelled = true)
	public void on(BlockBreakEvent e)
	{
		Player p = e.getPlayer();
		Block b = e.getBlock();
		if(!TelePlates.instance.supportsPlate(b.getLocation()))
			return;
		// A break of the block under a plate resolves to the plate itself, so the checks below
		// compare plate locations.
		b = TelePlates.instance.getSupportedPlate(b.getLocation()).getBlock();
		
		if(TelePlates.permission  != null)
		{
			if(!p.isOp() && !TelePlates.permission.has(p, "TelePlates.destroy"))
			{
				p.sendMessage(ChatColor.RED + "Insufficient Permissions.");
				e.setCancelled(true);
				return;
			}
		} else if(!p.isOp()) {
			p.sendMessage(ChatColor.RED + "Insufficient Permissions.");
			e.setCancelled(true);
			return;
		}
		// Breaking the pending first plate only drops the half-made pair; the block itself still
		// breaks normally.
		if(lastPlates.containsKey(p))
		{
			Block lb = lastPlates.get(p);
			if(b.getLocation().equals(lb.getLocation()))
			{
				lastPlates.remove(p);
				p.sendMessage(TelePlates.prefix+"First TelePlate destroyed!");
				return;
			}
		}
		for(Map.Entry<Location,Location> entry : plugin.getLocationPairMap(plugin.PAIRS_PATH).entrySet())
		{
			if(!entry.getKey().equals(b.getLocation()) && !entry.getValue().equals(b.getLocation()))
				continue;
			// Both ends are broken naturally and the stored entry is removed by its key, which
			// also covers a break at the value end.
			entry.getKey().getWorld().getBlockAt(entry.getKey()).breakNaturally(null);
			entry.getValue().getWorld().getBlockAt(entry.getValue()).breakNaturally(null);
			plugin.removeLocationPair(plugin.PAIRS_PATH, entry.getKey());
			p.sendMessage(TelePlates.prefix+"Destroyed a TelePlate pair!");
		}
	}
	
	public Map<Player,Block> getLastPlates()
	{
		return lastPlates;
	}
}
