/*
 * Renders a forecast chart into a bitmap at twice the requested size. Temperature range strings
 * become a low polyline and a high polyline over a grid of one-degree lines, and weather icons and
 * day labels go on top. The grid and lines are drawn on a chart bitmap that is copied onto the
 * result bitmap first; icons and labels are then painted straight onto the result so they cover
 * it. Any exception is caught, and the result then shows the chart as drawn so far with an error
 * message.
 */
package talririx.android.apps.hkdistictweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class DrawForecastChart {


	public Bitmap drawF(final Context context, int width, int height, String[] temp,
			int[] icon, String[] day) {

		// scaledDensity multiplies the radii, stroke widths and text sizes below, so they follow
		// the user's font scale as well as the screen density.
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		int w = width * 2;
		int h = height * 2;

		// Result Bitmap
		Bitmap rsltBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Paint paintR = new Paint();
		Canvas canvasR = new Canvas(rsltBm);
		// chart Bitmap
		Bitmap cctBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvasC = new Canvas(cctBm);
		Paint paintC = new Paint();

		// Parameter
		int minTemp = 999;
		// The start values lie outside the expected temperatures, so the first parsed low and high
		// replace them.
		int maxTemp = -999;
		float boarderTop = 0.10f;
		float boarderWidth = 0.10f;
		float boarderBottom = 0.18f;
		float boarderWidthBG = 0.05f;

		// The plot band covers 0.67 of the height. For h = 400 it runs from y = 328 at minTemp up
		// to y = 60 at maxTemp, leaving 0.15 above for day labels and 0.18 below for icons.
		float contentHeight = (float) (1.0 - (boarderTop + 0.05) - boarderBottom);
		float contentWidth = 1.0f - 2.0f * boarderWidth;

		float pointRadius = 7 * scale;
		float pastX = 0;
		float pastY = 0;
		float x = 0;
		float y = 0;

		float iconSize = (float) (0.15 * h);

		int thickLineSize = (int) (4 * scale);
		int thinLineSize = (int) (1 * scale);
		int dayTextOffset = (int) (40 * scale);
		int tempTextOffset = (int) (20 * scale);
		int tempTextSize = (int) (25 * scale);
		// Integer division happens before widening, so a text size of 25 gives offsets 3 and 8,
		// not 3.125 and 8.33.
		float tempTextOffsetx = tempTextSize / 8;
		float tempTextOffsety = tempTextSize / 3;
		int dayTextSize = (int) (18 * scale);

		// Color
		int color_background = context.getResources().getColor(R.color.opaque_white);
		int color_bg_line = Color.GRAY;
		int color_temp = Color.WHITE;
		int color_high_temp = Color.parseColor("#FF5566");
		int color_low_temp = Color.parseColor("#0088DD");
		int color_point = Color.WHITE;
		int color_day = Color.WHITE;


		// Draw Background
		paintC.setColor(color_background);
		canvasC.drawRect(0, 0, w, h, paintC);

		try {

			// Exactly nine entries are read; a temp array shorter than nine throws and ends in the
			// catch.
			int[] tempLowRslt = new int[9];
			int[] tempHighRslt = new int[9];

			// Each string is split around its first hyphen. The low is the text up to three
			// characters before it; the high runs from two characters after it to two before the
			// end. For an input like "23°C - 27°C" this gives 23 and 27, and any layout that
			// breaks this throws.
			for (int i = 0; i < 9; i++) {
				// Temperature
				int l = Integer.parseInt(temp[i].substring(0,
						temp[i].indexOf("-") - 3));
				int r = Integer.parseInt(temp[i].substring(
						temp[i].indexOf("-") + 2, temp[i].length() - 2));

				tempLowRslt[i] = l;
				tempHighRslt[i] = r;

				if (l < minTemp)
					minTemp = l;
				if (r > maxTemp)
					maxTemp = r;
			}

			// Widening by one degree each way keeps the extreme points off the band edges. When
			// all readings are equal it also keeps the divisor maxTemp - minTemp at 2 rather than
			// zero.
			minTemp = minTemp - 1;
			maxTemp = maxTemp + 1;

			// Draw horizontal lines from min to max temperature
			for (int t = minTemp; t <= maxTemp; t++) {
				y = h
						- (h
								* boarderBottom + h
								* contentHeight
								* (t - minTemp) / (maxTemp - minTemp));

				paintC.setColor(color_bg_line);
				// Multiples of five, negatives included, get a thick line shortened on the left by
				// tempTextOffset to make room for a degree label. Other degrees get a thin line
				// across the full width.
				if (t % 5 == 0) {
					paintC.setStrokeWidth(thickLineSize);
					canvasC.drawLine(w * boarderWidthBG + tempTextOffset, y, w
							- w * boarderWidthBG, y, paintC);

					Typeface tf = Typeface.createFromAsset(context.getAssets(),
							"font/GOTHIC.TTF");
					paintC.setTypeface(tf);
					paintC.setStyle(Paint.Style.FILL);
					paintC.setColor(color_temp);
					paintC.setTextSize(tempTextSize);
					paintC.setTextAlign(Paint.Align.CENTER);
					canvasC.drawText(Integer.toString(t), w * boarderWidthBG
							+ tempTextOffsetx, y + tempTextOffsety, paintC);
				} else {
					paintC.setStrokeWidth(thinLineSize);
					canvasC.drawLine(w * boarderWidthBG, y, w - w
							* boarderWidthBG, y, paintC);
				}
			}

			// Low Forecast Temperature
			for (int i = 0; i < tempLowRslt.length; i++) {

				// Points are spaced evenly from 10% to 90% of the width; with nine values each
				// step is 0.1 w.
				x = w * boarderWidth + i * w * contentWidth
						/ (tempLowRslt.length - 1);
				y = h
						- (h
								* boarderBottom
								+ h
								* contentHeight
								* (tempLowRslt[i] - minTemp) / (maxTemp - minTemp));

				// Each segment is drawn before the dot at its previous point, so every joint is
				// covered by a white dot. The last point has no following segment and gets its dot
				// separately.
				if (i > 0) {
					paintC.setColor(color_low_temp);
					paintC.setStrokeWidth(thickLineSize);
					canvasC.drawLine(pastX, pastY, x, y, paintC);

					paintC.setColor(color_point);
					canvasC.drawCircle(pastX, pastY, pointRadius, paintC);
				}

				if (i == tempLowRslt.length - 1)
					canvasC.drawCircle(x, y, pointRadius, paintC);

				pastX = x;
				pastY = y;
			}

			// High Forecast Temperature
			for (int i = 0; i < tempHighRslt.length; i++) {

				// Same x spacing and y mapping as the low series, so both lines share one
				// temperature scale.
				x = w * boarderWidth + i * w * contentWidth
						/ (tempHighRslt.length - 1);
				y = h
						- (h
								* boarderBottom
								+ h
								* contentHeight
								* (tempHighRslt[i] - minTemp) / (maxTemp - minTemp));

				if (i > 0) {
					paintC.setColor(color_high_temp);
					paintC.setStrokeWidth(thickLineSize);
					canvasC.drawLine(pastX, pastY, x, y, paintC);

					paintC.setColor(color_point);
					canvasC.drawCircle(pastX, pastY, pointRadius, paintC);
				}

				if (i == tempHighRslt.length - 1)
					canvasC.drawCircle(x, y, pointRadius, paintC);

				pastX = x;
				pastY = y;
			}

			// The chart layer is copied before the icons are drawn, so icons and labels end up
			// above it.
			canvasR.drawBitmap(cctBm, 0, 0, paintR);

			for (int i = 0; i < icon.length; i++) {
				// Icon and Day
				Bitmap b = BitmapFactory.decodeResource(context.getResources(),
						icon[i]);
				Bitmap bitmapicon = Bitmap.createScaledBitmap(b, (int) iconSize,
						(int) iconSize, true);

				// Subtracting half the icon size centres each icon on its column. Spacing here
				// depends on icon.length, so icons line up with the points only when nine are
				// given.
				x = w * boarderWidth + i * w * contentWidth
						/ (icon.length - 1) - iconSize / 2;

				canvasR.drawBitmap(bitmapicon, x, h - iconSize, paintR);

				Typeface tf = Typeface.createFromAsset(context.getAssets(),
						"font/GOTHIC.TTF");
				paintR.setTypeface(tf);
				paintR.setStyle(Paint.Style.FILL);
				paintR.setColor(color_day);
				paintR.setTextSize(dayTextSize);
				paintR.setTextAlign(Paint.Align.CENTER);
				// The label is the three characters before the last one, upper-cased, so a value
				// ending in "(Mon)" becomes "MON". It sits dayTextOffset to the right of the
				// icon's left edge, on a baseline at 10% of the height.
				canvasR.drawText(day[i].substring(day[i].length() - 4,
						day[i].length() - 1).toUpperCase(), dayTextOffset + x, h
						* boarderTop, paintR);
			}

		} catch (Exception e) {
			// The chart bitmap still holds whatever was drawn before the exception; it is copied
			// in and the message is written over its centre.
			canvasR.drawBitmap(cctBm, 0, 0, paintR);
			Typeface tf = Typeface.createFromAsset(context.getAssets(),
					"font/GOTHIC.TTF");
			paintR.setTypeface(tf);

			paintR.setTextSize(32 * scale);
			paintR.setTextAlign(Paint.Align.CENTER);
			paintR.setColor(Color.WHITE);
			canvasR.drawText("Opps! Something bad happened", w / 2, h / 2,
					paintR);

			e.printStackTrace();
		}

		return rsltBm;
	}
}
