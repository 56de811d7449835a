/*
 * Checks that a GPS fix from the shadowed LocationManager reaches the launched app and is saved in
 * Settings as "latitude", "longtitude" and, when the geocoder finds a street, "location". The
 * Places shadow replaces Geocoder, and its static street decides whether a lookup finds one
 * address or none. Tests set street before each fix, and fix() posts the location, then runs the
 * main looper for five seconds. The second test destroys the group and shows that a later fix no
 * longer changes the saved latitude.
 */
package com.melvivik.mpzhy.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.LancherActivity;
import com.melvivik.mpzhy.MainActivityGroup;
import com.melvivik.mpzhy.unit.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A platform fix reaches MainActivity through the LocationClient stand-in (jobs 3, 7). */
@Config(shadows = LocationTest.Places.class)
public class LocationTest extends AppTestCase {

	/** The platform's geocoding service: knows one street, or none. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Null makes every lookup come back empty, and the test treats that as a failed lookup.
		 */
		static String street;

		@Implementation
		protected static boolean isPresent() {
			// Reporting the service as present lets the app go on to call getFromLocation.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			List<Address> found = new ArrayList<Address>();
			if (street != null) {
				Address a = new Address(Locale.CHINA);
				a.setAddressLine(0, street);
				found.add(a);
			}
			return found;
		}
	}

	private static void fix(LocationManager lm, double latitude, double longitude) {
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(latitude);
		at.setLongitude(longitude);
		at.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(at);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the client's scan span
	}

	@Test
	public void fixesAndTheirAddressAreSavedAndAFailedLookupKeepsTheOldAddress() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		launch(new Intent());
		Settings settings = new Settings(app);
		// A saved GUID shows the launch has finished its device setup before any fix is sent.
		waitFor(() -> settings.getGUId() != null);

		Places.street = "北京市海淀区中关村大街1号";
		fix(lm, 39.98, 116.31);
		waitFor(() -> "北京市海淀区中关村大街1号".equals(settings.getValue("location")));
		// The coordinates are saved as decimal strings, 39.98 as "39.98", under the keys the app
		// itself writes.
		assertEquals("39.98", settings.getValue("latitude"));
		assertEquals("116.31", settings.getValue("longtitude"));

		Places.street = null;
		fix(lm, 31.23, 121.47);
		waitFor(() -> "31.23".equals(settings.getValue("latitude")));
		// Running the remaining queued tasks makes any late address write show up before the
		// checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("121.47", settings.getValue("longtitude"));
		// The empty lookup leaves the earlier street in place while the coordinates move to 31.23,
		// 121.47.
		assertEquals("北京市海淀区中关村大街1号", settings.getValue("location"));
	}

	/** Once the app is closed (its group destroyed with MainActivity), fixes no longer reach it. */
	@Test
	public void aClosedAppTakesNoMoreFixes() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Activity lancher = Robolectric.buildActivity(LancherActivity.class, new Intent()).setup().get();
		// The group is built from the intent LancherActivity started, and its controller is kept
		// so the group can be destroyed later.
		ActivityController<MainActivityGroup> group = Robolectric.buildActivity(MainActivityGroup.class,
				shadowOf(lancher).getNextStartedActivity()).setup();
		Settings settings = new Settings(app);
		waitFor(() -> settings.getGUId() != null);
		fix(lm, 39.98, 116.31);
		waitFor(() -> "39.98".equals(settings.getValue("latitude")));
		group.pause().stop().destroy();
		fix(lm, 31.23, 121.47);
		// The 31.23 fix sent after destroy must leave the earlier "39.98" unchanged.
		assertEquals("39.98", settings.getValue("latitude"));
	}
}
