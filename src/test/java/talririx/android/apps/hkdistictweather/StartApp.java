/*
 * Opens the main activity through openMain, which has already let the background fetches against
 * the pages under stubs/www finish, and then reads the screen back both as text and as an image.
 * Each labelled TextView is printed to standard output. The nine forecast rows are printed from
 * three parallel id arrays. The whole window is drawn into a bitmap and saved as a PNG file.
 * Nothing is asserted, so the run fails only when a view is missing or the file cannot be written.
 */
package talririx.android.apps.hkdistictweather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the main screen on the weather stand-in (stubs/www), prints what it shows and
 * writes target/screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Stubbed {
	/**
	 * The cast is unchecked, so an id that names a view other than a TextView throws
	 * ClassCastException, and an id with no view throws NullPointerException.
	 */
	private static String text(HKDistrictWeather a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		HKDistrictWeather a = openMain();
		System.out.println("Title:     " + text(a, R.id.TextTitleBar));
		System.out.println("District:  " + text(a, R.id.TextViewDistrict));
		System.out.println("Condition: " + text(a, R.id.TextViewCondition));
		System.out.println("Temp:      " + text(a, R.id.TextViewTemp));
		System.out.println(text(a, R.id.TextViewHumid) + "   " + text(a, R.id.TextViewTempHL) + "   " + text(a, R.id.TextViewUV));
		System.out.println("Warnings:  " + text(a, R.id.tvMainWarnRemainder));
		// The three arrays are read together, so entry i of dates, desps and temps belongs to the
		// same forecast day; all three must stay nine long and in the same order.
		int[] dates = {R.id.tvMainForeDate1, R.id.tvMainForeDate2, R.id.tvMainForeDate3, R.id.tvMainForeDate4,
				R.id.tvMainForeDate5, R.id.tvMainForeDate6, R.id.tvMainForeDate7, R.id.tvMainForeDate8, R.id.tvMainForeDate9};
		int[] desps = {R.id.tvMainForeDesp1, R.id.tvMainForeDesp2, R.id.tvMainForeDesp3, R.id.tvMainForeDesp4,
				R.id.tvMainForeDesp5, R.id.tvMainForeDesp6, R.id.tvMainForeDesp7, R.id.tvMainForeDesp8, R.id.tvMainForeDesp9};
		int[] temps = {R.id.tvMainForeTemp1, R.id.tvMainForeTemp2, R.id.tvMainForeTemp3, R.id.tvMainForeTemp4,
				R.id.tvMainForeTemp5, R.id.tvMainForeTemp6, R.id.tvMainForeTemp7, R.id.tvMainForeTemp8, R.id.tvMainForeTemp9};
		for (int i = 0; i < 9; i++)
			System.out.println("  " + text(a, dates[i]) + "  " + text(a, temps[i]) + "  " + text(a, desps[i]));
		System.out.println(text(a, R.id.tvMainDetail).trim());
		View root = a.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this relies on the window having been
		// laid out during the activity setup in openMain.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The relative path resolves against the working directory, so a target folder must
		// already exist there; PNG is lossless, so the quality argument of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}
}
