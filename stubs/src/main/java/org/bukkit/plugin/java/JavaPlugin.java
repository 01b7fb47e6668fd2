// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;

	public void init(Server server) { this.server = server; }
	public Server getServer() { return server; }

	public void onEnable() {
	}
}
