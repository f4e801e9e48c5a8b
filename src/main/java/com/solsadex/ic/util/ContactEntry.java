/*
 * A mutable name and number pair. The fields are public and also have getters and setters, and the
 * empty constructor leaves both null.
 */
package com.solsadex.ic.util;

public class ContactEntry {
	public String name;
	public String number;

	public ContactEntry() {
	}

	public ContactEntry(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
