/*
 * Enum that maps each constant to the string key used for lookups.
 */
package com.melvavik.epc.bean.config;

public enum SystemKey {

	AMQConfig("AMQConfig"), Param("param");

	private String key;

	SystemKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

}
