/*
 * A plain pair of public strings, key and value, set by the constructor.
 */
package com.solsadex.ic.util;

public class KeyValue {

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String key;
	public String value;
}
