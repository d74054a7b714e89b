/*
 * Builds widget background bitmaps from filled shapes, with pixel sizes made by multiplying base
 * sizes by densityDpi and a scale factor. The panel methods assemble pieces on a result canvas: a
 * full-height centre strip, two side strips and two quarter-disc corners from drawCorner. The
 * result has a rounded top-left and bottom-right with square top-right and bottom-left corners.
 * draw21Bg and draw11Bg instead draw rounded rectangles directly, draw21Bg with a separately
 * coloured header laid over the top.
 */
package talririx.android.apps.hkdistictweather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class DrawWidgetBackground {

	/**
	 * densityDpi multiplies each panel size. The field scale is read only by draw41Bg; draw42Bg
	 * and draw51Bg declare a local scale of 1.5 that hides it.
	 */
	float densityDpi;
	double scale;

	public DrawWidgetBackground(float densityDpi, double scale) {
		this.densityDpi = densityDpi;
		this.scale = scale;
	}

	public Bitmap draw41Bg(int color) {

		// With scale 1.0 and densityDpi 1.5 this gives 480 x 142 pixels (95 x 1.5 = 142.5,
		// truncated) and a 30-pixel border.
		int widget_width = (int) (320 * scale * densityDpi);
		int widget_height = (int) (95 * scale * densityDpi);
		int boarderOffset = (int) (20 * scale * densityDpi);

		// Result Bitmap
		Bitmap rsltBm = Bitmap
				.createBitmap(widget_width, widget_height,
						Bitmap.Config.ARGB_4444);
		Paint paintR = new Paint();
		Canvas canvasR = new Canvas(rsltBm);
		// Center Bitmap
		Bitmap centerBm = Bitmap.createBitmap(widget_width - (boarderOffset * 2),
				widget_height, Bitmap.Config.ARGB_4444);
		Canvas canvasC = new Canvas(centerBm);
		Paint paintC = new Paint();
		paintC.setColor(color);
		// Side Bitmap
		Bitmap sideBm = Bitmap.createBitmap(boarderOffset,
				widget_height - boarderOffset, Bitmap.Config.ARGB_4444);
		Canvas canvasS = new Canvas(sideBm);
		Paint paintS = new Paint();
		paintS.setColor(color);

		// Draw Background
		canvasC.drawRect(0, 0, widget_width - (boarderOffset * 2), widget_height,
				paintC);
		canvasS.drawRect(0, 0, boarderOffset, widget_height - boarderOffset, paintS);

		// Draw Corners
		canvasR.drawBitmap(drawCorner(boarderOffset, 1, color, 1.0), 0, 0, paintR);
		canvasR.drawBitmap(drawCorner(boarderOffset, 2, color, 1.0), widget_width
				- boarderOffset, widget_height - boarderOffset, paintR);

		// Combine parts
		canvasR.drawBitmap(centerBm, boarderOffset, 0, paintR);
		canvasR.drawBitmap(sideBm, 0, boarderOffset, paintR);
		canvasR.drawBitmap(sideBm, widget_width - boarderOffset, 0, paintR);

		return rsltBm;
	}

	public Bitmap draw42Bg(int color) {

		// This variant is fixed at scale 1.5 whatever the constructor received, and its height is
		// twice that of draw41Bg.
		double scale = 1.5;

		int widget_width = (int) (320 * scale * densityDpi);
		int widget_height = (int) (190 * scale * densityDpi);
		int boarderOffset = (int) (20 * scale * densityDpi);

		// Result Bitmap
		Bitmap rsltBm = Bitmap
				.createBitmap(widget_width, widget_height,
						Bitmap.Config.ARGB_4444);
		Paint paintR = new Paint();
		Canvas canvasR = new Canvas(rsltBm);
		// Center Bitmap
		Bitmap centerBm = Bitmap.createBitmap(widget_width - (boarderOffset * 2),
				widget_height, Bitmap.Config.ARGB_4444);
		Canvas canvasC = new Canvas(centerBm);
		Paint paintC = new Paint();
		paintC.setColor(color);
		// Side Bitmap
		Bitmap sideBm = Bitmap.createBitmap(boarderOffset,
				widget_height - boarderOffset, Bitmap.Config.ARGB_4444);
		Canvas canvasS = new Canvas(sideBm);
		Paint paintS = new Paint();
		paintS.setColor(color);

		// Draw Background
		canvasC.drawRect(0, 0, widget_width - (boarderOffset * 2), widget_height,
				paintC);
		canvasS.drawRect(0, 0, boarderOffset, widget_height - boarderOffset, paintS);

		// Draw Corners
		canvasR.drawBitmap(drawCorner(boarderOffset, 1, color, 1.0), 0, 0, paintR);
		canvasR.drawBitmap(drawCorner(boarderOffset, 2, color, 1.0), widget_width
				- boarderOffset, widget_height - boarderOffset, paintR);

		// Combine parts
		canvasR.drawBitmap(centerBm, boarderOffset, 0, paintR);
		canvasR.drawBitmap(sideBm, 0, boarderOffset, paintR);
		canvasR.drawBitmap(sideBm, widget_width - boarderOffset, 0, paintR);

		return rsltBm;
	}

	public Bitmap draw51Bg(int color) {

		// The same fixed scale as draw42Bg, with a base width of 400 instead of 320 at the
		// draw41Bg height.
		double scale = 1.5;

		int widget_width = (int) (400 * scale * densityDpi);
		int widget_height = (int) (95 * scale * densityDpi);
		int boarderOffset = (int) (20 * scale * densityDpi);

		// Result Bitmap
		Bitmap rsltBm = Bitmap
				.createBitmap(widget_width, widget_height,
						Bitmap.Config.ARGB_4444);
		Paint paintR = new Paint();
		Canvas canvasR = new Canvas(rsltBm);
		// Center Bitmap
		Bitmap centerBm = Bitmap.createBitmap(widget_width - (boarderOffset * 2),
				widget_height, Bitmap.Config.ARGB_4444);
		Canvas canvasC = new Canvas(centerBm);
		Paint paintC = new Paint();
		paintC.setColor(color);
		// Side Bitmap
		Bitmap sideBm = Bitmap.createBitmap(boarderOffset,
				widget_height - boarderOffset, Bitmap.Config.ARGB_4444);
		Canvas canvasS = new Canvas(sideBm);
		Paint paintS = new Paint();
		paintS.setColor(color);

		// Draw Background
		canvasC.drawRect(0, 0, widget_width - (boarderOffset * 2), widget_height,
				paintC);
		canvasS.drawRect(0, 0, boarderOffset, widget_height - boarderOffset, paintS);

		// Draw Corners
		canvasR.drawBitmap(drawCorner(boarderOffset, 1, color, 1.0), 0, 0, paintR);
		canvasR.drawBitmap(drawCorner(boarderOffset, 2, color, 1.0), widget_width
				- boarderOffset, widget_height - boarderOffset, paintR);

		// Combine parts
		canvasR.drawBitmap(centerBm, boarderOffset, 0, paintR);
		canvasR.drawBitmap(sideBm, 0, boarderOffset, paintR);
		canvasR.drawBitmap(sideBm, widget_width - boarderOffset, 0, paintR);

		return rsltBm;
	}

	// rad: radius, t: direction (top-left(1), bottom-right(2))
	public Bitmap drawCorner(int rad, int t, int color) {
		return drawCorner(rad, t, color, 1.5);
	}

	// rad: radius, t: direction (top-left(1), bottom-right(2))
	public Bitmap drawCorner(int rad, int t, int color, double scale) {
		// For t == 1, a radius-r circle is centred on the r by r bitmap's bottom-right point,
		// leaving a quarter disc that rounds a top-left corner. Any other t centres it on the
		// top-left point, rounding a bottom-right corner.
		int r = (int) (rad * scale);

		Bitmap cornerBm = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_4444);
		Paint cornerPaint = new Paint();
		cornerPaint.setColor(color);
		Canvas canvas = new Canvas(cornerBm);

		if (t == 1) {
			canvas.drawCircle(r, r, r, cornerPaint);
		} else {
			canvas.drawCircle(0, 0, r, cornerPaint);
		}

		return cornerBm;
	}

	public Bitmap draw21Bg(int preBgColor, int preHeadBgColor) {
		// Sizes here use densityDpi times 2 with no scale. With densityDpi 1.0 the widget is 292 x
		// 170 pixels, with a 20-pixel corner radius and a 40-pixel header.
		int widget_width = (int) (146 * densityDpi * 2);
		int widget_height = (int) (85 * densityDpi * 2);
		int boarderOffset = (int) (10 * densityDpi * 2);

		// Result Bitmap
		Bitmap rsltBm = Bitmap
				.createBitmap(widget_width, widget_height,
						Bitmap.Config.ARGB_4444);

		Paint paintR = new Paint();
		Canvas canvasR = new Canvas(rsltBm);
		// Center Bitmap
		Bitmap centerBm = Bitmap.createBitmap(widget_width, widget_height,
				Bitmap.Config.ARGB_4444);

		Canvas canvasC = new Canvas(centerBm);
		Paint paintC = new Paint();
		paintC.setColor(preBgColor);
		// Head Bitmap
		Bitmap headBm = Bitmap.createBitmap(widget_width, boarderOffset * 2,
				Bitmap.Config.ARGB_4444);

		Canvas canvasS = new Canvas(headBm);
		Paint paintS = new Paint();
		paintS.setColor(preHeadBgColor);

		// Draw Background
		RectF rectf = new RectF(0, 0, widget_width, widget_height);
		canvasC.drawRoundRect(rectf, boarderOffset, boarderOffset, paintC);

		// Draw Head
		RectF rectfH = new RectF(0, 0, widget_width, widget_height);
		canvasS.drawRoundRect(rectfH, boarderOffset, boarderOffset, paintS);

		// Combine parts
		canvasR.drawBitmap(centerBm, 0, 0, paintR);
		canvasR.drawBitmap(headBm, 0, 0, paintR);

		return rsltBm;
	}

	public Bitmap draw11Bg(int width) {
		// The caller supplies the base width; the base height of 20 and corner radius of 7 are
		// fixed, each scaled by densityDpi times 2.
		int widget_width = (int) (width * densityDpi * 2);
		int widget_height = (int) (20 * densityDpi * 2);
		int boarderOffset = (int) (7 * densityDpi * 2);

		// Result Bitmap
		Bitmap rsltBm = Bitmap
				.createBitmap(widget_width, widget_height,
						Bitmap.Config.ARGB_4444);

		Paint paintR = new Paint();
		Canvas canvasR = new Canvas(rsltBm);

		// Center Bitmap
		Bitmap centerBm = Bitmap.createBitmap(widget_width, widget_height,
				Bitmap.Config.ARGB_4444);

		Canvas canvasC = new Canvas(centerBm);
		Paint paintC = new Paint();
		// Alpha 128 of 255 makes a half-transparent black rounded bar.
		paintC.setColor(Color.argb(128, 0, 0, 0));

		// Draw Background
		RectF rectf = new RectF(0, 0, widget_width, widget_height);
		canvasC.drawRoundRect(rectf, boarderOffset, boarderOffset, paintC);

		// Combine parts
		canvasR.drawBitmap(centerBm, 0, 0, paintR);

		return rsltBm;
	}
}
