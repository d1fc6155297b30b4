/*
 * One process-wide map from name to value; callers cast what get returns, and get gives null for
 * an unknown key. ConcurrentHashMap rejects null keys and values, so put with either one throws.
 */
package com.melvavik.utils.common.conf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application-wide store of shared values, such as the system parameters and the bound queue
 * configuration, keyed by name.
 */
public class DataCenter {

	private static final DataCenter instance = new DataCenter();

	private final Map<String, Object> data = new ConcurrentHashMap<>();

	public static DataCenter getInstance() {
		return instance;
	}

	public Object get(String key) {
		return this.data.get(key);
	}

	public void put(String key, Object value) {
		this.data.put(key, value);
	}
}
