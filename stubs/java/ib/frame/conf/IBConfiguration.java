/*
 * Stand-in for the maker's framework library (ib.frame), which no registry serves: only what the
 * alerter calls. A configuration is the Java properties file conf/<name> under the working
 * directory, read once per name.
 */
package ib.frame.conf;

import ib.frame.exception.IBException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class IBConfiguration {

	private static final Map<String, IBConfiguration> instances = new HashMap<String, IBConfiguration>();

	private final Properties props = new Properties();

	private IBConfiguration(String name) throws IBException {
		try (Reader reader = Files.newBufferedReader(Paths.get("conf", name), StandardCharsets.UTF_8)) {
			props.load(reader);
		} catch (IOException e) {
			throw new ConfigurationException("cannot read conf/" + name, e);
		}
	}

	public static synchronized IBConfiguration getInstance(String name) throws IBException {
		IBConfiguration conf = instances.get(name);
		if (conf == null) {
			conf = new IBConfiguration(name);
			instances.put(name, conf);
		}
		return conf;
	}

	public String get(String key) {
		return props.getProperty(key);
	}

	public String get(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		String value = props.getProperty(key);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}
}
