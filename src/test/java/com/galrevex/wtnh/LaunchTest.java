/*
 * Checks a start with a saved provider: the splash, then the home menu filled from the feed server
 * with its icons, weather and logo, and the client id the server records. It also checks that the
 * splash image follows the screen orientation.
 */
package com.galrevex.wtnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

	@Test
	public void launchWithSavedProviderShowsSplashThenHomeMenu() {
		// A fixed device id makes the client id that reaches the server predictable, so the last
		// assertion can compare it exactly.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		launchHome();
		ListView list = activity.findViewById(R.id.story_list);
		// The home feed gives nine items, and each row is built through the adapter just as the
		// list builds it.
		assertEquals(9, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Storm closes shoreline roads", text(row, R.id.text_title));
		assertEquals("Dec 12, 2026 6:05 PM", text(row, R.id.text_date));
		assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		assertEquals("54°F", text(R.id.weather_temp_f));
		assertNotNull(((ImageView) activity.findViewById(R.id.station_logo)).getDrawable());
		assertNotNull(((ImageView) activity.findViewById(R.id.weather_icon)).getDrawable());
		// MD5 of "android356938035643809", each byte in hex without its leading zero, as WTNH writes it
		assertEquals("b99479129b7366ee75cc50d4eb53d7", server.clientId);
	}

	@Test
	public void splashFollowsOrientation() {
		assertEquals(R.drawable.station_splash_portrait, splashImage());
		RuntimeEnvironment.setQualifiers("+land");
		// The qualifiers are changed before splashImage builds its activity, so the second check
		// runs under landscape.
		assertEquals(R.drawable.station_splash_landscape, splashImage());
	}

	private int splashImage() {
		// Only onCreate runs, so the check sees the splash screen before any later lifecycle step.
		activity = Robolectric.buildActivity(WTNH.class).create().get();
		assertEquals(R.layout.stationsplash, ScreenManager.getCurrentScreenId());
		return shadowOf(((ImageView) activity.findViewById(R.id.station_splash_screen)).getDrawable()).getCreatedFromResId();
	}
}
