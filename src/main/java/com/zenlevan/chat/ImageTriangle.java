/*
 * Draws a filled, anti-aliased triangle that points in the given direction into a new transparent
 * ARGB_8888 bitmap of size w by h, in the given colour. The four direction constants take the
 * values 1 to 4, going clockwise from top.
 */
package com.zenlevan.chat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

public class ImageTriangle {
	public static final int DIRECTION_TOP = 1;
	public static final int DIRECTION_BOTTOM = 3;
	public static final int DIRECTION_LEFT = 4;
	public static final int DIRECTION_RIGHT = 2;


	// returns null for an unknown direction
	public static Bitmap getTriangleImage(int w, int h, int direction,
			int fillColor) {
		Bitmap bitmap = null;
		// The range test works only because the constants cover exactly 1 to 4, with LEFT as the
		// largest; 0 or 5 returns null.
		if (direction < DIRECTION_TOP || direction > DIRECTION_LEFT) {
			return bitmap;
		}
		// w and h must be positive, or createBitmap throws IllegalArgumentException.
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(fillColor);
		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);
		Path path = new Path();
		switch (direction) {
		case DIRECTION_TOP:
			// The apex uses integer division, e.g. w = 15 puts it at x = 7; the top and left edges
			// are inset by one pixel.
			path.moveTo(w / 2, 1);
			path.lineTo(w, h);
			path.lineTo(1, h);
			path.lineTo(w / 2, 1);
			break;
		case DIRECTION_RIGHT:
			path.moveTo(0, 0);
			// The apex sits at the middle of the right edge, (w, h/2), with the base along x = 0.
			path.lineTo(w, h / 2);
			path.lineTo(0, h);
			path.lineTo(0, 0);
			break;
		case DIRECTION_BOTTOM:
			// This path runs from the top-left corner along the top edge to an apex at the
			// bottom middle, mirroring the top triangle.
			path.moveTo(1, 1);
			path.lineTo(w, 1);
			path.lineTo(w / 2, h);
			path.lineTo(1, 1);

			break;
		case DIRECTION_LEFT:
			// The apex sits at the middle of the left edge, with the base along x = w.
			path.moveTo(0, h / 2);
			path.lineTo(w, 0);
			path.lineTo(w, h);
			path.lineTo(0, h / 2);
			break;
		}
		path.close();
		canvas.drawPath(path, paint);

		return bitmap;
	}


}
