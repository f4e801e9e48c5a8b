/*
 * Maps any key to one of twelve palette colours through its hashCode, so keys with equal hash
 * codes always get the same colour.
 */
package com.solsadex.ic.util;

import android.graphics.Color;

/** A stable colour for each key, from a fixed palette. */
public class ColorPicker {

	public static final ColorPicker DEFAULT = new ColorPicker(new int[] {
			Color.parseColor("#e57373"), Color.parseColor("#f06292"), Color.parseColor("#ba68c8"),
			Color.parseColor("#9575cd"), Color.parseColor("#7986cb"), Color.parseColor("#64b5f6"),
			Color.parseColor("#4fc3f7"), Color.parseColor("#4db6ac"), Color.parseColor("#81c784"),
			Color.parseColor("#ffb74d"), Color.parseColor("#ff8a65"), Color.parseColor("#a1887f") });

	private final int[] colors;

	private ColorPicker(int[] colors) {
		this.colors = colors;
	}

	public int pickColor(Object key) {
		// The remainder is taken before abs, so it lies in -11..11 and stays in range even for
		// Integer.MIN_VALUE. For example, a hash of -25 gives -1, so index 1. A null key throws
		// NullPointerException.
		return colors[Math.abs(key.hashCode() % colors.length)];
	}
}
