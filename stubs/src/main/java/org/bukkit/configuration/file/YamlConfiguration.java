// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration c = new YamlConfiguration();
		try {
			c.load(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return c;
	}

	@Override
	public void load(File file) throws IOException {
		try (Reader r = new FileReader(file)) {
			Map<String, Object> m = new Yaml().load(r);
			map = m == null ? new LinkedHashMap<String, Object>() : m;
		}
	}

	/**
	 * Parent folders are not created here, unlike Bukkit, so saving into a missing folder throws.
	 */
	@Override
	public void save(File file) throws IOException {
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer w = new FileWriter(file)) {
			new Yaml(o).dump(map, w);
		}
	}
}
