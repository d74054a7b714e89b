/*
 * Checks the rules behind the main screen's jobs. These cover what survives a bad page, language
 * and character substitution, Fahrenheit conversion and its formatting under another locale, and
 * UV banding. They also cover a network timeout, location listener cleanup, fallback readings and
 * the empty typhoon page. Most tests set a preference or serve a changed page through serveVariant
 * before openMain(), so the screen loads with that case.
 */
package talririx.android.apps.hkdistictweather;

import static org.junit.Assert.*;
import static talririx.android.apps.hkdistictweather.MainScreenJobsTest.text;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The rules the main screen's jobs rest on, each page variant served from its own folder. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest extends Stubbed {
	@Test
	public void aPageThatFailsToParseKeepsTheCacheAndItsUpdateTime() throws Exception {
		openMain();
		// A known update time is stored after a good first load. The second load meets a warning
		// page whose code is x and must keep both this time and the cached readings.
		prefs().edit().putString("mainContent_dtLastUpdate", "2026-12-14-08-30").commit();
		serveVariant("www.weather.gov.hk/textonly/warning/warn.htm", "<!--Warning Codes\n1\nx\n-->\n", "BIG5");
		HKDistrictWeather a = openMain();
		assertEquals("2026-12-14-08-30", prefs().getString("mainContent_dtLastUpdate", ""));
		assertEquals("Updated (08:30 AM) - HK District Weather", text(a, R.id.TextTitleBar));
		assertEquals("19.8°C", text(a, R.id.TextViewTemp));
	}

	@Test
	public void chineseShowsChineseTextsAndTheHongKongCharacter() {
		prefs().edit().putInt("preLang", 0).commit();
		HKDistrictWeather a = openMain();
		assertEquals("天文台", text(a, R.id.TextViewDistrict));
		assertEquals("間中有陽光 有幾陣驟雨 (12 毫米)", text(a, R.id.TextViewCondition));
		assertEquals("濕度: 63%", text(a, R.id.TextViewHumid));
		assertTrue(text(a, R.id.tvMainDetail).contains("赤鱲角氣溫約21度"));
		assertEquals("12月16日(星期三)", text(a, R.id.tvMainForeDate1));
		assertEquals("間中有陽光有幾陣驟雨", text(a, R.id.tvMainForeDesp3));
	}

	@Test
	public void patchedHongKongCharactersUseTheSubstituteName() {
		// preLocation 0 with prePatchHKChar on must swap the district name and the same word
		// inside the detail text.
		prefs().edit().putInt("preLang", 0).putBoolean("prePatchHKChar", true).putInt("preLocation", 0).commit();
		HKDistrictWeather a = openMain();
		assertEquals("赤臘角", text(a, R.id.TextViewDistrict));
		assertTrue(text(a, R.id.tvMainDetail).contains("赤臘角氣溫約21度"));
	}

	@Test
	public void fahrenheitConvertsReadingsAndForecast() {
		prefs().edit().putInt("preUnit", 1).commit();
		HKDistrictWeather a = openMain();
		// 19.8°C × 9/5 + 32 = 67.64, shown with one decimal as 67.6. Likewise 15.9 gives 60.62 →
		// 60.6 and 22.2 gives 71.96 → 72.0. The forecast's 14 and 19 give 57.2 and 66.2, shown
		// whole as 57 and 66.
		assertEquals("67.6°F", text(a, R.id.TextViewTemp));
		assertEquals("Low: 60.6 / High: 72.0", text(a, R.id.TextViewTempHL));
		assertEquals("57°F - 66°F", text(a, R.id.tvMainForeTemp1));
	}

	@Test
	public void fahrenheitUnderALocaleWithADecimalComma() {
		Locale before = Locale.getDefault();
		// Germany writes decimals with a comma, yet the reading must still come out as 67.6. The
		// finally block restores the locale for the tests that follow.
		Locale.setDefault(Locale.GERMANY);
		try {
			prefs().edit().putInt("preUnit", 1).putInt("preLang", 1).commit();
			assertEquals("67.6°F", text(openMain(), R.id.TextViewTemp));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void aFractionalUvIndexTakesTheBandOfItsWholePart() throws Exception {
		String page = new String(Files.readAllBytes(Paths.get("stubs/www/www.weather.gov.hk/textonly/forecast/englishwx.htm")), "BIG5");
		// The index 4 becomes 5.5; the shown value drops the fraction and keeps the band of 5,
		// Moderate.
		serveVariant("www.weather.gov.hk/textonly/forecast/englishwx.htm", page.replace("past hour:       4", "past hour:       5.5"), "BIG5");
		assertEquals("UV: 5(Moderate)", text(openMain(), R.id.TextViewUV));
	}

	@Test
	public void aStalledConditionPageTimesOut() throws Exception {
		// answers every page at once with 404, but never answers the condition page
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Held sockets stay referenced and open, so the condition request gets neither an answer
		// nor a close and the client can only stop by timing out.
		List<Socket> held = new ArrayList<Socket>();
		Thread serve = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					// Only the request line is read; its path decides between holding the
					// connection and answering it.
					if (new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().contains("englishwx"))
						held.add(s);
					else
						try (Socket done = s) { s.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes()); }
				}
			} catch (Exception closed) {
			}
		});
		serve.start();
		// Points the http.proxyPort property at this server, so the fetch's requests reach it.
		System.setProperty("http.proxyPort", Integer.toString(server.getLocalPort()));
		District district = new District(RuntimeEnvironment.getApplication(), 3, true);
		// The fetch runs on its own thread, so a hang is bounded by join's 45 seconds.
		Thread fetch = new Thread(() -> district.getAllInfo(RuntimeEnvironment.getApplication(), false));
		fetch.start();
		fetch.join(45000);
		// Closing the server makes accept throw, which ends the serving loop through the empty
		// catch.
		server.close();
		// A fetch still alive after 45 seconds means the stalled page was never given up on.
		assertFalse(fetch.isAlive());
	}

	@Test
	public void repeatedUpdatesLeaveNoLocationListenerBehind() {
		ActivityController<HKDistrictWeather> main = Robolectric.buildActivity(HKDistrictWeather.class).setup();
		idle();
		main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuUpdate));
		idle();
		main.pause();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// After an update and a pause, no location listener may remain registered.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void aMissingReadingShowsTheDefaultDistrictsValueInParentheses() {
		// District 5 lacks these readings, so the screen shows the default district's values
		// wrapped in parentheses.
		prefs().edit().putInt("preLocation", 5).commit();
		HKDistrictWeather a = openMain();
		assertEquals("Wong Chuk Hang", text(a, R.id.TextViewDistrict));
		assertEquals("(19.8°C)", text(a, R.id.TextViewTemp));
		assertEquals("Humidity: (63%)", text(a, R.id.TextViewHumid));
		assertEquals("Low: (15.9) / High: (22.2)", text(a, R.id.TextViewTempHL));
	}

	@Test
	public void fahrenheitWithAMissingReadingShowsTheDefaultInFahrenheit() {
		prefs().edit().putInt("preUnit", 1).putInt("preLocation", 5).commit();
		HKDistrictWeather a = openMain();
		// The fallback is converted too, so (19.8°C) becomes (67.6°F).
		assertEquals("(67.6°F)", text(a, R.id.TextViewTemp));
		assertEquals("Low: (60.6) / High: (72.0)", text(a, R.id.TextViewTempHL));
	}

	@Test
	public void noTrackOnTheTyphoonPageShowsTheNoTyphoonText() throws Exception {
		serveVariant("www.weather.gov.hk/wxinfo/currwx/tc_fixarea_e.htm", "<html><body>No tropical cyclone</body></html>", "BIG5");
		HKDistrictWeather a = openMain();
		a.findViewById(R.id.rlMainUpper).performClick();
		((SwipeView) a.findViewById(R.id.svMainLowerHost)).smoothScrollToPage(2);
		idle();
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.tvMainLowerNoTyphoon).getVisibility());
		assertEquals("No tropical cyclone at present", text(a, R.id.tvMainLowerNoTyphoon));
		assertEquals(android.view.View.GONE, a.findViewById(R.id.ivTyphoonDiagram).getVisibility());
	}
}
