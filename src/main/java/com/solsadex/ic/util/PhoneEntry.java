/*
 * A bare holder for a phone number and its type label.
 */
package com.solsadex.ic.util;

public class PhoneEntry {
	public String number;
	public String type;
}
