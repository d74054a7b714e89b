/*
 * An activity that performs only the base onCreate and shows no layout.
 */
package talririx.android.apps.hkdistictweather;

import android.app.Activity;
import android.os.Bundle;

public class ForecastDialog extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	}
}
