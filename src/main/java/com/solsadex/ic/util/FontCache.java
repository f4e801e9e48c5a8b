/*
 * Loads typefaces from the app's assets by file name and keeps each in a static table, so every
 * later request for the same name reuses one Typeface.
 */
package com.solsadex.ic.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

	private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

	public static Typeface getTypeface(String name , Context context) {
		Typeface tf = fontCache.get(name);
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(context.getAssets() , name);

			} catch (Exception e) {

				// A failed load returns null without caching, so the next call for that name tries
				// the asset again.
				return null;
			}
			fontCache.put(name, tf);
		}
		return tf;

	}

}
