// Stand-in for Vault's permission API, which no registry serves.
package net.milkbowl.vault.permission;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class Permission {
	private final Set<String> granted = new HashSet<>();

	public void grant(String player, String node) {
		granted.add(player + " " + node);
	}

	public boolean has(Player player, String node) {
		return granted.contains(player.getName() + " " + node);
	}
}
