// Stand-in for a Bukkit server, which no registry serves: it loads plug-ins and plays the players' part.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class Server {
	private final World world = new World("world");
	private final Map<String, Player> players = new HashMap<>();
	private final Map<String, Plugin> plugins = new HashMap<>();
	private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();
	private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
	private long ticks;

	public Server(boolean vault) {
		new File("plugins").mkdirs();
		if (vault) {
			plugins.put("Vault", new Plugin() {});
			services.put(Permission.class, new RegisteredServiceProvider<>(new Permission()));
		}
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	/**
	 * These return the server itself, where Bukkit gives separate plug-in, services and scheduler
	 * managers.
	 */
	public Server getPluginManager() { return this; }
	public Server getServicesManager() { return this; }
	public Server getScheduler() { return this; }

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method m : listener.getClass().getMethods())
			if (m.isAnnotationPresent(EventHandler.class))
				handlers.put(m, listener);
	}

	/**
	 * Handlers run in registration order with no priorities, and the event is handed back, whereas
	 * Bukkit's callEvent returns nothing.
	 */
	public Event callEvent(Event event) throws Exception {
		for (Map.Entry<Method, Listener> h : handlers.entrySet())
			if (h.getKey().getParameterTypes()[0] == event.getClass()
					&& !(event.isCancelled() && h.getKey().getAnnotation(EventHandler.class).ignoreCancelled()))
				h.getKey().invoke(h.getValue(), event);
		return event;
	}

	/**
	 * The plug-in argument is ignored. The id is the current task count, which can repeat once
	 * tasks have run, and scheduling the same Runnable again replaces its first delay; Bukkit
	 * gives each task its own id.
	 */
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.put(task, ticks + delay);
		return tasks.size();
	}

	public void tick(int n) {
		for (; n > 0; n--) {
			ticks++;
			for (Runnable r : new ArrayList<>(tasks.keySet()))
				if (tasks.get(r) <= ticks) {
					tasks.remove(r);
					r.run();
				}
		}
	}

	public JavaPlugin load(ClassLoader loader) throws Exception {
		Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin p = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		p.init(this);
		p.onEnable();
		return p;
	}

	public Player player(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, new Location(world, 0, 0, 0)));
	}

	private Block block(String[] a, int i) {
		return world.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
	}

	public Event run(String line) throws Exception {
		String[] a = line.trim().split("\\s+");
		Event e = null;
		switch (a[0]) {
		case "op":
			player(a[1]).setOp(true);
			break;
		case "grant":
			getRegistration(Permission.class).getProvider().grant(a[1], a[2]);
			break;
		case "set":
			block(a, 1).setType(Material.valueOf(a[4]));
			break;
		case "place":
			Material type = Material.valueOf(a[5]);
			player(a[1]).setSneaking(a.length > 6 && a[6].equals("sneak"));
			// Unlike Bukkit, which restores the old block, a cancelled placement leaves the new
			// block standing.
			block(a, 2).setType(type);
			e = callEvent(new BlockPlaceEvent(block(a, 2), player(a[1])));
			break;
		case "step":
			Location from = player(a[1]).getLocation(), to = block(a, 2).getLocation();
			to.setYaw(from.getYaw());
			to.setPitch(from.getPitch());
			player(a[1]).setLocation(to);
			e = callEvent(new PlayerInteractEvent(player(a[1]), Action.PHYSICAL, block(a, 2)));
			break;
		case "break":
			e = callEvent(new BlockBreakEvent(block(a, 2), player(a[1])));
			if (!e.isCancelled())
				block(a, 2).setType(Material.AIR);
			break;
		case "piston":
			List<Block> moved = new ArrayList<>();
			for (int i = 1; i < a.length; i += 3)
				moved.add(block(a, i));
			e = callEvent(new BlockPistonExtendEvent(moved));
			break;
		case "explode":
			e = callEvent(new ExplosionPrimeEvent(new Entity(block(a, 1).getLocation()), Float.parseFloat(a[4])));
			break;
		case "tick":
			tick(Integer.parseInt(a[1]));
			break;
		case "block":
			System.out.println(block(a, 1).getType());
			break;
		default:
			System.out.println("unknown command: " + a[0]);
		}
		if (e != null && e.isCancelled())
			System.out.println("cancelled");
		return e;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(args.length > 0 && args[0].equals("vault"));
		for (File jar : new File("plugins").listFiles((d, n) -> n.endsWith(".jar")))
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.run(line);
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("missing argument: " + line);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}
}
