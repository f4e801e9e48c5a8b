/*
 * A one-method callback that hands a single string to its receiver.
 */
package com.solsadex.ic.util;

public interface StringCallback {
	public void onText(String s);

}
