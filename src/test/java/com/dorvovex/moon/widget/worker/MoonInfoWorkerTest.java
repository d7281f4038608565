/*
 * Calls MoonInfoWorker.getMoonRiseSetInfo directly, building the worker by hand with
 * WorkerParameters. It checks the computed Sydney rise and set times and the date against
 * reference values, along with the azimuth and altitude. It also checks how hour and minute pairs
 * are formatted for the 12-hour and 24-hour clocks, and for days without an event.
 */
package com.dorvovex.moon.widget.worker;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.dorvovex.moon.free.MoonApplication;
import com.dorvovex.moon.free.MoonAzimuthAltitude;
import com.dorvovex.moon.free.Mooninfo;
import com.dorvovex.moon.widget.vo.MoonInfoVO;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MoonInfoWorkerTest {

	private MoonInfoWorker worker;

	@Before
	public void setUp() {
		// Runnable::run serves as the executor, so anything the worker hands to it runs at once on
		// the test thread.
		worker = new MoonInfoWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
				Collections.<String>emptyList(), new WorkerParameters.RuntimeExtras(), 1, Runnable::run, null, null, null, null));
	}

	/**
	 * "13:05" gives 13 × 60 + 5 = 785 minutes.
	 */
	private static int minutes(String time) {
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	// Sydney, 15 March 2024 at 18:00 AEDT (UTC+11). Reference from Astronomy Engine 2.1.19: rise
	// 12:14, set 22:14 (upper limb, standard refraction); at 18:00 azimuth 349.0, altitude 30.2.
	@Test
	public void sydneyOnTheFifteenthOfMarch2024() {
		MoonApplication.use24HourClock = true;
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Australia/Sydney"));
		calendar.clear();
		// Calendar months are 0-based, so 2 is March.
		calendar.set(2024, 2, 15, 18, 0);
		LatLng sydney = new LatLng(-33.8688, 151.2093);
		MoonInfoVO vo = new MoonInfoVO();
		worker.getMoonRiseSetInfo(calendar, Mooninfo.getPhaseInfo(calendar, sydney.latitude, sydney.longitude), vo);
		// Rise and set may differ from the reference by up to three minutes.
		assertEquals(12 * 60 + 14, minutes(vo.riseTimeStr), 3);
		assertEquals(22 * 60 + 14, minutes(vo.setTimeStr), 3);
		assertEquals("03/15/2024", vo.dateStr);

		double[] azimuthAltitude = new MoonAzimuthAltitude().getMoonAzimuthAltitude(calendar, sydney);
		assertEquals(349.0, azimuthAltitude[0], 1);
		assertEquals(30.2, azimuthAltitude[1], 1);
	}

	@Test
	public void timesFollowThe24HourClockSettingOrTakeAmPm() {
		Mooninfo info = new Mooninfo();
		MoonInfoVO vo = new MoonInfoVO();
		GregorianCalendar calendar = new GregorianCalendar();

		// With the 24-hour clock off, hour 13 prints as 1 PM and hour 0 as 12 AM.
		info.rise = new double[] {13, 5};
		info.set = new double[] {0, 7};
		worker.getMoonRiseSetInfo(calendar, info, vo);
		assertEquals("1:05 PM", vo.riseTimeStr);
		assertEquals("12:07 AM", vo.setTimeStr);

		// Hour 12 stays 12 and takes PM; hour 9 takes AM.
		info.rise = new double[] {12, 30};
		info.set = new double[] {9, 41};
		worker.getMoonRiseSetInfo(calendar, info, vo);
		assertEquals("12:30 PM", vo.riseTimeStr);
		assertEquals("9:41 AM", vo.setTimeStr);

		MoonApplication.use24HourClock = true;
		info.rise = new double[] {13, 5};
		info.set = new double[] {0, 7};
		worker.getMoonRiseSetInfo(calendar, info, vo);
		assertEquals("13:05", vo.riseTimeStr);
		assertEquals("0:07", vo.setTimeStr);

		// No rise that day, or neither
		info.rise = new double[] {-1, -1};
		worker.getMoonRiseSetInfo(calendar, info, vo);
		assertEquals("-:-", vo.riseTimeStr);
		// Only the rise was cleared, so the set keeps its earlier text.
		assertEquals("0:07", vo.setTimeStr);
		info.set = new double[] {-1, -1};
		worker.getMoonRiseSetInfo(calendar, info, vo);
		assertEquals("-:-", vo.setTimeStr);
	}
}
