/*
 * Gives each test a fresh WeatherProxy over the stubs/www folder before it runs and stops it
 * afterwards, so the pages the app fetches come from local files. Subclasses use it to reach the
 * shared preferences, drain the main looper and open the main activity. They can also swap in a
 * copied folder with one page changed through serveVariant, which replaces the running proxy.
 * Because AsyncTask work runs on the calling thread, one idle after an action is enough to see its
 * full result.
 */
package talririx.android.apps.hkdistictweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import weatherstub.WeatherProxy;

/** Base of the tests that run on the weather stand-in: stubs/www, or a folder a test writes. */
public abstract class Stubbed {
	/**
	 * serveVariant replaces this field, so stopStub always stops whichever proxy is current.
	 */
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

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Serves a copy of stubs/www in which the given page has the given text (null: no page). */
	protected void serveVariant(String page, String text, String charset) throws Exception {
		// The copy lives in the rule's temporary folder, which JUnit deletes after the test.
		File root = folder.newFolder();
		Path from = Paths.get("stubs/www");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Resolving the relative path as a string lets paths from one folder join onto a
				// root in another; Files.walk lists each directory before its contents, so
				// createDirectories runs before any copy into it.
				Path to = root.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
			}
		}
		Path target = root.toPath().resolve(page);
		// When text is null the page must exist in stubs/www, or Files.delete throws
		// NoSuchFileException; otherwise the page is written in the given charset, creating or
		// replacing it.
		if (text == null) Files.delete(target); else Files.write(target, text.getBytes(charset));
		// The old proxy is stopped before the new one starts, so the app's next fetches see only
		// the variant folder.
		proxy.stop();
		proxy = WeatherProxy.start(root);
	}

	/** The preferences file the whole app keeps its settings and cache in. */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("HK_DISTRICT_WEATHER", 0);
	}

	protected static void idle() {
		// Runs every task queued on the paused main looper, which includes results posted back by
		// background tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static HKDistrictWeather openMain() {
		// setup takes the activity through create, start, resume and visible; the idle afterwards
		// lets its queued results reach the views.
		HKDistrictWeather activity = Robolectric.buildActivity(HKDistrictWeather.class).setup().get();
		idle();
		return activity;
	}
}
