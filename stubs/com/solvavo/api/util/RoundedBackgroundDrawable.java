package com.solvavo.api.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the host runtime: a background that fills a rounded rectangle of its bounds.
 */
public class RoundedBackgroundDrawable extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	public RoundedBackgroundDrawable(int color, float radius) {
		paint.setColor(color);
		this.radius = radius;
	}

	/**
	 * Marks this drawable as the background of a canvas; the stand-in draws it the same either
	 * way.
	 */
	public void setCanvasBackground(boolean canvasBackground) {
	}

	/**
	 * The rounded outline of the bounds.
	 */
	public Path getClipPath() {
		Path path = new Path();
		path.addRoundRect(new RectF(getBounds()), radius, radius, Path.Direction.CW);
		return path;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(new RectF(getBounds()), radius, radius, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
