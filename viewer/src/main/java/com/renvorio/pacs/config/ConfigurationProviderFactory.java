/*
 * Serves one configuration tree: each node is a key prefix over a single shared Store. Lookups
 * check the user's values first, then the class path defaults. With a user file, every set
 * rewrites that file. getConfig builds the root lazily and caches it.
 */
package com.renvorio.pacs.config;

import com.renvorio.pacs.logging.ALogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Gives the application's configuration. The defaults come from config.properties on the class
 * path; the file named by the system property "config", when given, overrides them and receives
 * every value that is set.
 */
public class ConfigurationProviderFactory {

	private static final ALogger log = ALogger.getLogger(ConfigurationProviderFactory.class);

	private static IConfigurationProvider config;

	/**
	 * Synchronized so the first concurrent callers share one root. A missing config.properties
	 * leaves the defaults empty. An absent or empty "config" property means set values live only
	 * in memory.
	 */
	public static synchronized IConfigurationProvider getConfig() {
		if (config == null) {
			Properties defaults = new Properties();
			try (InputStream in = ConfigurationProviderFactory.class.getResourceAsStream("/config.properties")) {
				if (in != null) defaults.load(in);
			} catch (IOException e) {
				log.error("Reading the default configuration failed", e);
			}
			String name = System.getProperty("config");
			config = new Node(new Store(defaults, name == null || name.isEmpty() ? null : new File(name)), "");
		}
		return config;
	}

	/**
	 * The defaults and the user's values, shared by all nodes.
	 */
	private static class Store {

		private final Properties defaults;
		private final Properties user = new Properties();
		private final File userFile;

		Store(Properties defaults, File userFile) {
			this.defaults = defaults;
			this.userFile = userFile;
			if (userFile != null && userFile.isFile()) {
				try (InputStream in = new FileInputStream(userFile)) {
					user.load(in);
				} catch (IOException e) {
					log.error("Reading the configuration " + userFile + " failed", e);
				}
			}
		}

		synchronized String get(String key) {
			// The default is the fallback, so a user value hides it; null when neither has the
			// key.
			return user.getProperty(key, defaults.getProperty(key));
		}

		synchronized boolean hasKeysBelow(String prefix) {
			for (Properties p : new Properties[] { user, defaults }) {
				for (Object key : p.keySet()) {
					if (((String) key).startsWith(prefix)) return true;
				}
			}
			return false;
		}

		synchronized void set(String key, String value) {
			// Removing on null lets the default show through again.
			if (value == null) user.remove(key);
			else user.setProperty(key, value);
			if (userFile == null) return;
			// The whole user set is written each time; on failure the in-memory value still holds.
			try (OutputStream out = new FileOutputStream(userFile)) {
				user.store(out, null);
			} catch (IOException e) {
				log.error("Saving the configuration " + userFile + " failed", e);
			}
		}
	}

	private static class Node implements IConfigurationProvider {

		private final Store store;
		private final String prefix;

		Node(Store store, String prefix) {
			this.store = store;
			this.prefix = prefix;
		}

		@Override
		public IConfigurationProvider getNode(String name) {
			// Prefixes nest by appending a dot: the root "" with getNode("a") gives "a.", then
			// getNode("b") gives "a.b.".
			return new Node(store, prefix + name + ".");
		}

		@Override
		public String getString(String key) {
			return store.get(prefix + key);
		}

		@Override
		public long getLong(String key) {
			String value = getString(key);
			// A non-numeric value throws NumberFormatException.
			return value == null || value.isBlank() ? 0 : Long.parseLong(value.trim());
		}

		@Override
		public void setString(String key, String value) {
			store.set(prefix + key, value);
		}

		@Override
		public List<IConfigurationProvider> getList(String key) {
			List<IConfigurationProvider> items = new ArrayList<IConfigurationProvider>();
			// With keys "list.0.x" and "list.1.y", getList("list") gives two nodes; the probe
			// stops at the first empty index, so "list.3.z" after a gap is never reached.
			while (store.hasKeysBelow(prefix + key + "." + items.size() + ".")) {
				items.add(new Node(store, prefix + key + "." + items.size() + "."));
			}
			return items;
		}
	}
}
