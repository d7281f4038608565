package com.dorvovex.moon.free;

import static org.junit.Assert.assertArrayEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MoonAzimuthAltitudeTest {

	private static double[] at(String zone, long millis) {
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone(zone));
		calendar.setTimeInMillis(millis);
		// New York coordinates, for both calendars.
		return new MoonAzimuthAltitude().getMoonAzimuthAltitude(calendar, new LatLng(40.7128, -74.006));
	}

	// The same instant in a New York calendar and in a UTC calendar: winter time (no daylight
	// saving in force), and the night the clocks go forward, before 2:00 local.
	@Test
	public void aLocalCalendarGivesTheSamePositionAsUtc() {
		long january = 1706194800000L; // 2024-01-25 15:00 UTC, 10:00 EST
		// The same instant must give the same position, up to floating-point noise.
		assertArrayEquals(at("UTC", january), at("America/New_York", january), 1e-9);
		long springForward = 1710048600000L; // 2024-03-10 05:30 UTC, 00:30 EST
		assertArrayEquals(at("UTC", springForward), at("America/New_York", springForward), 1e-9);
	}
}
