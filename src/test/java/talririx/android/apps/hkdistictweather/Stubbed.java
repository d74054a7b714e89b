package talririx.android.apps.hkdistictweather;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import weatherstub.WeatherProxy;

/** Base of the tests that run on the weather stand-in: stubs/www, or a folder a test writes. */
public abstract class Stubbed {
	protected WeatherProxy proxy;

	@Before
	public void startStub() throws Exception {
		proxy = WeatherProxy.start(new File("stubs/www"));
		// Background work runs in line, so a test sees its result after idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopStub() {
		proxy.stop();
	}

	protected void serve(File root) throws Exception {
		proxy.stop();
		proxy = WeatherProxy.start(root);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static HKDistrictWeather openMain() {
		HKDistrictWeather activity = Robolectric.buildActivity(HKDistrictWeather.class).setup().get();
		idle();
		return activity;
	}
}
