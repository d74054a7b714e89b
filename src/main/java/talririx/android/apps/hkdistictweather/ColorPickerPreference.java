/*
 * Lets a user pick a colour with four 0–255 sliders in a dialog opened from the preference row.
 * The sliders start from the current value, and every slider move repaints a preview from all
 * four. Only the OK button stores the result, into the in-memory value that getValue() then
 * returns.
 */
package talririx.android.apps.hkdistictweather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference row whose click opens a dialog to choose an ARGB colour: a preview and one slider
 * per channel, the alpha slider only when enabled. The screens that use it store getValue()
 * themselves, so nothing is persisted here.
 */
public class ColorPickerPreference extends Preference {
	/**
	 * The colour shown until one is chosen. Callers set it after construction, so it is read only
	 * when needed.
	 */
	public int mDefaultValue;
	/**
	 * When false, the alpha slider is still built and read but not added to the layout, so the
	 * colour keeps the alpha it started with.
	 */
	private boolean alphaSliderEnabled;
	/**
	 * Stays false until OK is pressed once; until then value is ignored and getValue() falls back
	 * to mDefaultValue.
	 */
	private boolean chosen;
	private int value;

	public ColorPickerPreference(Context context) {
		super(context);
		setPersistent(false);
	}

	public void setAlphaSliderEnabled(boolean enabled) {
		alphaSliderEnabled = enabled;
	}

	/**
	 * The colour chosen on this screen, or mDefaultValue when none was.
	 */
	public int getValue() {
		return chosen ? value : mDefaultValue;
	}

	@Override
	protected void onClick() {
		final int start = getValue();
		final View preview = new View(getContext());
		preview.setBackgroundColor(start);
		preview.setMinimumHeight(60);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(preview);
		// Channel order: alpha, red, green, blue, as the shifts below.
		final SeekBar[] channels = new SeekBar[4];
		// One listener serves all four bars and rebuilds the colour from every bar, so the preview
		// always matches what OK would store.
		SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				preview.setBackgroundColor(colorOf(channels));
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		for (int i = 0; i < 4; i++) {
			channels[i] = new SeekBar(getContext());
			channels[i].setMax(255);
			// Slider i takes the byte shifted down by 24-8i. For a start of 0x80FF4000, i=0 shifts
			// by 24 giving alpha 128, i=1 by 16 giving red 255, i=2 by 8 giving green 64, and i=3
			// by 0 giving blue 0. The unsigned shift and the mask keep each value within 0..255.
			channels[i].setProgress((start >>> (24 - 8 * i)) & 0xFF);
			channels[i].setOnSeekBarChangeListener(update);
			if (i > 0 || alphaSliderEnabled)
				layout.addView(channels[i]);
		}
		// Cancel has no listener, so it leaves value and chosen as they were; the dialog's sliders
		// are dropped either way.
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						value = colorOf(channels);
						chosen = true;
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Relies on the array order alpha, red, green, blue, and on setMax(255) keeping each progress
	 * a valid channel value.
	 */
	private static int colorOf(SeekBar[] channels) {
		return Color.argb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress(),
				channels[3].getProgress());
	}
}
