/*
 * Pairs a Bitmap with the source string it came from and a long timestamp; the class only stores
 * the three values and applies no expiry or size rule itself.
 */
package com.solsadex.ic.model;

import android.graphics.Bitmap;

public class CachedImage {
    long timestamp;
    String source;
    Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSource() {
        return source;
    }


}
