/*
 * Parameter map for invoke. get(key, def) parses the value's string form, so 18 and "18" both give
 * 18, while a missing or non-numeric value gives def.
 */
package com.lanvelor.fnsdk.core;

import java.util.HashMap;

public class SsjjFNParams extends HashMap<String, Object> {

	public int get(String key, int def) {
		try {
			return Integer.parseInt(String.valueOf(get(key)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public Object getObj(String key) {
		return get(key);
	}
}
