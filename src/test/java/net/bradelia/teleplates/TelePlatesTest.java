/*
 * Checks the TelePlates plug-in end to end by feeding console lines to the stub Server, then
 * reading block types, player positions, the plug-in's pair map and the saved telepairs.yml. Each
 * test begins from a deleted pairs file and a server without Vault, on which op ann places two
 * gold plates on stone while sneaking. A test that needs other conditions builds a fresh server
 * over that state without deleting the file.
 */
package net.bradelia.teleplates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the plug-in through the stand-in server's console; each test starts with ann's pair 0 65 0 - 10 65 0. */
class TelePlatesTest {
	private static final File PAIRS = new File("plugins/TelePlates/telepairs.yml");
	private Server server;

	private void start(boolean vault) throws Exception {
		// The field is static, so it outlives each Server and is cleared before every load.
		TelePlates.permission = null;
		server = new Server(vault);
		server.load(getClass().getClassLoader());
	}

	/** Runs the lines; tells whether the last one's event was cancelled. */
	private boolean run(String... lines) throws Exception {
		Event e = null;
		for (String line : lines)
			e = server.run(line);
		// Lines with no event, such as set or tick, count as not cancelled.
		return e != null && e.isCancelled();
	}

	private Map<Location, Location> pairs() {
		return TelePlates.instance.getLocationPairMap(TelePlates.instance.PAIRS_PATH);
	}

	private Location at(String player) {
		return server.player(player).getLocation();
	}

	private Material type(int x, int y, int z) {
		return server.getWorld("world").getBlockAt(x, y, z).getType();
	}

	@BeforeEach
	void pair() throws Exception {
		PAIRS.delete();
		start(false);
		run("op ann", "set 0 64 0 STONE", "set 10 64 0 STONE", "place ann 0 65 0 GOLD_PLATE sneak",
				"place ann 10 65 0 GOLD_PLATE sneak");
	}

	@Test
	void pairing() throws Exception {
		Location first = new Location(server.getWorld("world"), 0, 65, 0);
		assertEquals(new Location(first.getWorld(), 10, 65, 0), pairs().get(first));
		assertEquals(10.0, YamlConfiguration.loadConfiguration(PAIRS).getDouble("TelePlates.0.value.x"));
		// Neither a plate placed without sneaking nor one placed by bob, who is not op, may add a
		// pair.
		run("place ann 20 65 0 GOLD_PLATE", "place ann 30 65 0 GOLD_PLATE sneak");
		run("place bob 40 65 0 GOLD_PLATE sneak", "place bob 50 65 0 GOLD_PLATE sneak");
		assertEquals(1, pairs().size());
	}

	@Test
	void teleport() throws Exception {
		server.player("ann").setLocation(new Location(server.getWorld("world"), 0, 0, 0, 90, 10));
		// The step first puts ann on the plate's corner, so 10.5 means she landed on the partner's
		// centre, keeping yaw 90 and pitch 10.
		assertTrue(run("step ann 0 65 0"));
		assertEquals(new Location(server.getWorld("world"), 10.5, 65, 0.5, 90, 10), at("ann"));
		run("step ann 10 65 0");
		// x stays at the corner 10.0 until 60 ticks have passed.
		assertEquals(10.0, at("ann").getX());
		run("tick 60", "step ann 10 65 0");
		assertEquals(0.5, at("ann").getX());
		// An unpaired plate neither cancels the step nor moves her.
		assertFalse(run("set 20 65 0 GOLD_PLATE", "tick 60", "step ann 20 65 0"));
		assertEquals(20.0, at("ann").getX());
	}

	@Test
	void removal() throws Exception {
		// Only ann may break the stone under her plate, and doing so clears both plates.
		assertTrue(run("break bob 0 64 0"));
		assertEquals(Material.GOLD_PLATE, type(0, 65, 0));
		run("break ann 0 64 0");
		assertEquals(Material.AIR, type(0, 65, 0));
		assertEquals(Material.AIR, type(10, 65, 0));
		assertTrue(pairs().isEmpty());
		run("place ann 0 65 0 GOLD_PLATE sneak", "place ann 10 65 0 GOLD_PLATE sneak", "break ann 10 65 0");
		assertEquals(Material.AIR, type(0, 65, 0));
		assertTrue(pairs().isEmpty());
		// Breaking a lone first plate forgets it, so the plate at 30 does not pair.
		run("place ann 20 65 0 GOLD_PLATE sneak", "break ann 20 65 0", "place ann 30 65 0 GOLD_PLATE sneak");
		assertTrue(pairs().isEmpty());
	}

	@Test
	void protection() throws Exception {
		assertTrue(run("piston 10 64 0"));
		assertFalse(run("piston 5 64 0"));
		run("set 20 64 0 SAND", "set 20 65 0 SAND", "place ann 20 66 0 GOLD_PLATE sneak",
				"place ann 30 65 0 GOLD_PLATE sneak");
		// The sand at 20 64 0 and 20 65 0 has gravity and carries the plate at 20 66 0.
		assertTrue(run("piston 20 63 0"));
		// The plate is 3 blocks from 0 62 0 and 5 from 0 60 0.
		assertTrue(run("explode 0 62 0 2"));
		assertFalse(run("explode 0 60 0 2"));
		run("place ann 40 65 0 GOLD_PLATE sneak");
		assertTrue(run("explode 40 62 0 2"));
	}

	@Test
	void restart() throws Exception {
		start(false);
		// The new world is empty, so the plates are set again; no placement happens here, so the
		// pair must outlast the reload.
		run("set 0 65 0 GOLD_PLATE", "set 10 65 0 GOLD_PLATE", "step ann 0 65 0");
		assertEquals(10.5, at("ann").getX());
	}

	@Test
	void vault() throws Exception {
		start(true);
		run("set 0 65 0 GOLD_PLATE", "set 10 65 0 GOLD_PLATE", "grant bob TelePlates.create",
				"grant bob TelePlates.use", "grant bob TelePlates.destroy");
		run("place eve 20 65 0 GOLD_PLATE sneak", "place eve 30 65 0 GOLD_PLATE sneak");
		run("place bob 40 65 0 GOLD_PLATE sneak", "place bob 50 65 0 GOLD_PLATE sneak");
		// ann's pair from the setup outlasts the reload, so bob's pair makes two, and eve, who has
		// no grants, adds none.
		assertEquals(2, pairs().size());
		assertFalse(run("step eve 0 65 0"));
		run("step bob 0 65 0");
		assertEquals(10.5, at("bob").getX());
		assertTrue(run("break eve 10 65 0"));
		run("break bob 10 65 0");
		assertEquals(1, pairs().size());
	}
}
