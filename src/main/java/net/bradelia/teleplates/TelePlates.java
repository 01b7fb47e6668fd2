/*
 * Serves as the plugin entry point: it stores teleport plate pairs in telepairs.yml and answers
 * whether a location holds or supports a registered plate. onEnable must set instance before
 * registering listeners, since PlayerListener reads it while being built; it then loads the YAML
 * file and looks up a Vault permission provider. Pairs live under PAIRS_PATH as numbered entries,
 * each with key and value locations split into world, x, y and z. Every read rebuilds Location
 * objects, and every write saves the file at once.
 */
package net.bradelia.teleplates;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class TelePlates extends JavaPlugin {
	/**
	 * Stays null when Vault or a provider is absent; the listeners then fall back to op checks.
	 */
	public static Permission permission = null;
	private PlayerListener listener;

	public final String PAIRS_PATH = "TelePlates";

	public static TelePlates instance;

	/**
	 * This is a relative path, resolved against the server process's working directory.
	 */
	private String pluginFolder = "plugins" + File.separator + "TelePlates";
	private File cfg = new File(pluginFolder + File.separator + "telepairs.yml");
	public FileConfiguration config;
	
	public static final String prefix = ChatColor.GOLD + "[TelePlates] " + ChatColor.GREEN;

	@Override
	public void onEnable() {
		instance = this;
		setupFileconfigurations();
		registerListeners();
		loadConfig();
		setupPermissions();
	}
	
	private boolean setupPermissions()
	{
		// Leaves permission null when Vault is missing or has no registered provider.
		if(getServer().getPluginManager().getPlugin("Vault") == null)
			return false;
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
		if(permissionProvider != null)
			permission = permissionProvider.getProvider();
		return (permission != null);
	}

	/**
	 * Overrides the plugin's standard config save so that it writes telepairs.yml; IO errors are
	 * printed, not thrown.
	 */
	public void saveConfig() {
		try {
			config.save(cfg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void loadConfig() {
		try {
			config.load(cfg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveLocationPair(String path, Map.Entry<Location, Location> entry) {
		// find the first free index under the path
		int i = 0;
		boolean done = false;
		while (!done) {
			if (config.isSet(path + "." + i))
				i++;
			else
				done = true;
		}
		saveLocationTo(path + "." + i + ".key", entry.getKey());
		saveLocationTo(path + "." + i + ".value", entry.getValue());
		saveConfig();
	}

	public Map.Entry<Location, Location> getLocationPair(String path) {
		Location key = getLocationFrom(path + ".key");
		Location val = getLocationFrom(path + ".value");

		return new AbstractMap.SimpleEntry<Location, Location>(key, val);
	}

	public void removeLocationPair(String path, Location l) {
		// Matches on the key end only; PlayerListener passes the key of the pair it found.
		for (String s : config.getConfigurationSection(path).getKeys(false)) {
			Map.Entry<Location, Location> entry = getLocationPair(path + "." + s);
			if (entry.getKey().equals(l)) {
				config.set(path + "." + s, null);
			}
		}
		saveConfig();
	}

	public Map<Location, Location> getLocationPairMap(String path) {
		Map<Location, Location> map = new HashMap<Location, Location>();
		// Returns an empty map when nothing is stored under the path.
		if (!config.isSet(path)) {
			return map;
		}
		for (String s : config.getConfigurationSection(path).getKeys(false)) {
			Map.Entry<Location, Location> entry = getLocationPair(path + "." + s);
			// A later index overwrites an earlier one that shares the same key location.
			map.put(entry.getKey(), entry.getValue());
		}
		return map;
	}

	public void saveLocationTo(String path, Location loc) {
		String w = loc.getWorld().getName();
		double x = loc.getX();
		double y = loc.getY();
		double z = loc.getZ();

		config.set(path + ".world", w);
		config.set(path + ".x", x);
		config.set(path + ".y", y);
		config.set(path + ".z", z);
		saveConfig();
	}

	public Location getLocationFrom(String path) {
		String w = config.getString(path + ".world");
		double x = config.getDouble(path + ".x");
		double y = config.getDouble(path + ".y");
		double z = config.getDouble(path + ".z");
		// Missing numbers read as 0, so an absent entry yields a location at 0,0,0.
		return new Location(getServer().getWorld(w), x, y, z);
	}

	private void setupFileconfigurations() {
		// Creates the folder and an empty file on first run, so loadConfig and saveConfig have a
		// target.
		if (cfg.exists()) {
			config = YamlConfiguration.loadConfiguration(cfg);
		} else {
			new File(pluginFolder).mkdir();
			try {
				cfg.createNewFile();
				config = YamlConfiguration.loadConfiguration(cfg);
				saveConfig();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void registerListeners()
	{
		listener = new PlayerListener();
		getServer().getPluginManager().registerEvents(listener,this);
		getServer().getPluginManager().registerEvents(new BlockListener(),this);
	}
	

	public boolean isPlate(Location loc) {
		// Normalises to the block's location, so a position like 10.3,64.9,5.7 matches the stored
		// 10,64,5.
		loc = loc.getBlock().getLocation();
		if (getLocationPairMap(PAIRS_PATH).containsKey(loc)
				|| getLocationPairMap(PAIRS_PATH).containsValue(loc)
				|| listener.getLastPlates().containsValue(loc.getBlock())) {
			return true;
		}
		return false;
	}
	
	// checks the block and the one above it; a column of gravity blocks above is followed up to a plate on top
	public boolean supportsPlate(Location loc)
	{
		Block block = loc.getBlock();
		for(int i=0;i<=1;i++)
		{
			Block b = block.getRelative(0, i, 0);
			if(b.getType() == Material.GOLD_PLATE)
			{
				if(isPlate(b.getLocation()))
					return true;
			} else {
				if(i == 1 && b.getType().hasGravity())
				{
					// With sand at y+1 and y+2 and a registered plate at y+3, the climb steps to
					// y+2 and then finds the plate at y+3.
					while(b != null)
					{
						b = b.getRelative(0, 1, 0);
						if(b.getType() == Material.GOLD_PLATE && isPlate(b.getLocation()))
							return true;
						if(!b.getType().hasGravity())
							b = null;
					}
				}	
			}	
		}

		return false;
	}
	/**
	 * Runs the same search as supportsPlate but returns the plate's block location instead of
	 * true, or null when none is found.
	 */
	public Location getSupportedPlate(Location loc)
	{
		Block block = loc.getBlock();
		for(int i=0;i<=1;i++)
		{
			Block b = block.getRelative(0, i, 0);
			if(b.getType() == Material.GOLD_PLATE)
			{
				if(isPlate(b.getLocation()))
					return b.getLocation();
			} else {
				if(i == 1 && b.getType().hasGravity())
				{
					while(b != null)
					{
						b = b.getRelative(0, 1, 0);
						if(b.getType() == Material.GOLD_PLATE && isPlate(b.getLocation()))
							return b.getLocation();
						if(!b.getType().hasGravity())
							b = null;
					}
				}	
			}	
		}
		return null;
	}
}
