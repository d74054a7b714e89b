/*
 * Receives broadcasts and only logs that it was called.
 */
package talririx.android.apps.hkdistictweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LWPReceiver extends BroadcastReceiver{
	
	public static String ACTION_GET_WEATHER = "talririx.hkdistictweather.lwp.refresh";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("LWPReceiver", "onReceive");
	}

}
