/*
 * Checks Mooninfo's astronomy against known instants with plain JUnit and no Android runtime.
 * phasehunt must return the next requested phase strictly after a date, within ten minutes, and
 * keep the input's time zone. getPhaseInfo must give the raw phase fraction and phase code at
 * principal phases, and local rise and set times within five minutes. Where there is no rise or
 * set it must give -1, and its zodiac index must move on by at most one sign a day.
 */
package com.dorvovex.moon.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class MooninfoTest {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private static GregorianCalendar at(TimeZone zone, int year, int month, int day, int hour, int minute) {
		GregorianCalendar cal = new GregorianCalendar(zone);
		// clear() zeroes the seconds and milliseconds that set would otherwise keep from the
		// current time, so calendars for the same minute are equal to the millisecond.
		cal.clear();
		// Calendar months count from 0, so month 1 becomes January.
		cal.set(year, month - 1, day, hour, minute);
		return cal;
	}

	private static void assertNear(GregorianCalendar expected, GregorianCalendar actual) {
		// The absolute difference makes early and late results count alike; the limit is 600 s,
		// ten minutes either way.
		long seconds = Math.abs(expected.getTimeInMillis() - actual.getTimeInMillis()) / 1000;
		assertTrue("off by " + seconds + " s", seconds <= 600);
	}

	private static void assertTime(int hour, int minute, double[] actual) {
		// Compares minutes since midnight, with the hour in actual[0] and the minute in actual[1].
		// So 16:56 is 1016, and anything from 1011 to 1021 passes, even across an hour boundary
		// such as 16:59 against 17:01.
		assertEquals(hour * 60 + minute, actual[0] * 60 + actual[1], 5);
	}

	// Published phase times (UTC) of January and February 2024
	@Test
	public void phasehuntFindsTheNextPhaseAfterTheDate() {
		GregorianCalendar date = at(UTC, 2024, 1, 20, 0, 0);
		assertNear(at(UTC, 2024, 2, 9, 22, 59), Mooninfo.phasehunt(date, 8));
		assertNear(at(UTC, 2024, 2, 16, 15, 1), Mooninfo.phasehunt(date, 2));
		assertNear(at(UTC, 2024, 1, 25, 17, 54), Mooninfo.phasehunt(date, 4));
		// Starting a week earlier yields the first quarter of 18 January rather than the one in
		// February.
		assertNear(at(UTC, 2024, 1, 18, 3, 53), Mooninfo.phasehunt(at(UTC, 2024, 1, 12, 0, 0), 2));
		// at the phase itself the next one is a lunation later
		GregorianCalendar full = Mooninfo.phasehunt(date, 4);
		// Starting exactly on the full moon must give the next full moon, so the search looks
		// strictly after the date.
		assertNear(at(UTC, 2024, 2, 24, 12, 30), Mooninfo.phasehunt(full, 4));
		TimeZone tokyo = TimeZone.getTimeZone("Asia/Tokyo");
		// The result keeps the zone of the calendar passed in.
		assertEquals(tokyo, Mooninfo.phasehunt(at(tokyo, 2024, 1, 20, 0, 0), 4).getTimeZone());
	}

	@Test
	public void rawPhaseAndPhaseAtThePrincipalPhases() {
		Mooninfo full = Mooninfo.getPhaseInfo(at(UTC, 2024, 1, 25, 17, 54), 0, 0);
		assertEquals(0.5, full.rawPhase, 0.001);
		assertEquals(4, full.phase);
		Mooninfo newMoon = Mooninfo.getPhaseInfo(at(UTC, 2024, 1, 11, 11, 57), 0, 0);
		// Near new moon the raw phase may sit just under 1 or just over 0. The smaller of r and 1
		// - r measures the distance to 0 either way; for example, 0.9995 gives 0.0005.
		assertEquals(0, Math.min(newMoon.rawPhase, 1 - newMoon.rawPhase), 0.001);
		assertEquals(8, newMoon.phase);
		Mooninfo quarter = Mooninfo.getPhaseInfo(at(UTC, 2024, 1, 18, 3, 53), 0, 0);
		assertEquals(0.25, quarter.rawPhase, 0.001);
		assertEquals(2, quarter.phase);
		// Between principal phases come the in-between codes: 14 January, after new and before
		// first quarter, is 1, and 29 January, after full, is 5.
		assertEquals(1, Mooninfo.getPhaseInfo(at(UTC, 2024, 1, 14, 12, 0), 0, 0).phase);
		assertEquals(5, Mooninfo.getPhaseInfo(at(UTC, 2024, 1, 29, 12, 0), 0, 0).phase);
	}

	// Local times cross-checked with PyEphem 4.1.4 (upper limb on the horizon, 34' refraction)
	@Test
	public void riseAndSetOnTheLocalDay() {
		Mooninfo newYork = Mooninfo.getPhaseInfo(at(TimeZone.getTimeZone("America/New_York"), 2024, 1, 25, 12, 0), 40.7128, -74.006);
		assertTime(16, 56, newYork.rise);
		assertTime(7, 34, newYork.set);
		Mooninfo london = Mooninfo.getPhaseInfo(at(TimeZone.getTimeZone("Europe/London"), 2024, 6, 21, 9, 0), 51.5074, -0.1278);
		assertTime(21, 44, london.rise);
		assertTime(3, 24, london.set);
		Mooninfo tromso = Mooninfo.getPhaseInfo(at(TimeZone.getTimeZone("Europe/Oslo"), 2024, 1, 25, 12, 0), 69.6492, 18.9553);
		// Where the moon has no rise or set on that local day, the hour slot holds -1.
		assertEquals(-1, tromso.rise[0], 0);
		assertEquals(-1, tromso.set[0], 0);
		// A Mooninfo built with no arguments holds -1 in the minute slot as well.
		assertEquals(-1, new Mooninfo().rise[1], 0);
	}

	@Test
	public void zodiacFollowsTheMoonsLongitude() {
		// Moon at about 125 degrees (Leo), 28 (Aries), 291 (Capricorn)
		assertEquals(4, Mooninfo.getPhaseInfo(at(UTC, 2024, 1, 25, 17, 54), 0, 0).zodiacBegin);
		assertEquals(0, Mooninfo.getPhaseInfo(at(UTC, 2024, 1, 18, 3, 53), 0, 0).zodiacBegin);
		assertEquals(9, Mooninfo.getPhaseInfo(at(UTC, 2024, 1, 11, 11, 57), 0, 0).zodiacBegin);
		// About 13 degrees a day: every sign, in order
		boolean[] seen = new boolean[12];
		int previous = Mooninfo.getPhaseInfo(at(UTC, 2024, 3, 1, 0, 0), 0, 0).zodiacBegin;
		for (int day = 2; day <= 29; day++) {
			int sign = Mooninfo.getPhaseInfo(at(UTC, 2024, 3, day, 0, 0), 0, 0).zodiacBegin;
			// Each day's sign must equal the previous one or the next modulo 12, so 11 may only be
			// followed by 11 or 0.
			assertTrue(sign == previous || sign == (previous + 1) % 12);
			seen[sign] = true;
			previous = sign;
		}
		// 28 daily steps of about 13 degrees cover about 364 degrees, so every one of the 12
		// indices must have been seen.
		for (boolean s : seen) {
			assertTrue(s);
		}
	}
}
