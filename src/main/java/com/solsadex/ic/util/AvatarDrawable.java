/*
 * Paints a coloured oval and draws the given text, upper-cased, in white at its centre. The
 * constructor is private, so instances come only through factory().builder().build(text, color).
 * The text size is recomputed from the bounds at each draw.
 */
package com.solsadex.ic.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/** A round drawable in a colour, showing a contact's initial. */
public class AvatarDrawable extends ShapeDrawable {

	private final String text;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private AvatarDrawable(String text, int color) {
		super(new OvalShape());
		this.text = text.toUpperCase();
		getPaint().setColor(color);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect r = getBounds();
		// The text height is half the shorter side; for example, bounds of 96x64 give a size of
		// 32.
		textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// and centres the glyphs vertically on the bounds.
		float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, r.centerX(), y, textPaint);
	}

	public static Factory factory() {
		return new Factory();
	}

	public static class Factory {
		public Builder builder() {
			return new Builder();
		}
	}

	public static class Builder {
		public AvatarDrawable build(String text, int color) {
			return new AvatarDrawable(text, color);
		}
	}
}
