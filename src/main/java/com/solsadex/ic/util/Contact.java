/*
 * Holds one contact: a name, a display label and two lists, phones and key/value entries, with
 * toString showing the label followed by the first entry and the first phone when present.
 */
package com.solsadex.ic.util;

import java.util.ArrayList;

public class Contact {
	public String name;
	public String label;

	public ArrayList<PhoneEntry> phones;
	public ArrayList<KeyValue> entries;

	public Contact(String name, String label) {
		this.name = name;
		this.label = label;
		phones = new ArrayList<PhoneEntry>();
		entries = new ArrayList<KeyValue>();
	}

	public void addEntry(String mobileNo, String contact_id) {
		entries.add(new KeyValue(mobileNo, contact_id));
	}

	 

	/**
	 * Example: label "Ann" with entry ("555", "Mobile") and no phones gives "Ann (555 - Mobile)".
	 */
	public String toString() {

		String text = label;
		if (entries.size() > 0) {
			KeyValue kv = entries.get(0);
			text = text + " (" + kv.key + " - " + kv.value + ")";
		}
		if (phones.size() > 0) {
			PhoneEntry pe = phones.get(0);
			text = text + " [" + pe.number + " - " + pe.type + "]";
		}
		return text;
	}
}
