package com.dorvovex.moon.free;

import android.content.res.Resources;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Moon phase, zodiac sign and moonrise/moonset for a moment and a place. The positions of the
 * moon and the sun come from MoonAzimuthAltitude; this class searches them for phase instants and
 * horizon crossings.
 */
public class Mooninfo {

	/** Mean synodic month (new moon to new moon) in days. */
	public static final double SYNMONTH = 29.530588853;

	private static final double TWO_PI = 2 * Math.PI;
	private static final long MONTH_MILLIS = Math.round(SYNMONTH * 86400000.0);
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/** Fraction of the lunation from the moon-sun elongation: 0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter. */
	public double rawPhase;
	/**
	 * 1 waxing crescent, 2 first quarter, 3 waxing gibbous, 4 full, 5 waning gibbous, 6 last quarter,
	 * 7 waning crescent, 8 new. Each principal phase owns the eighth of the lunation centred on it.
	 */
	public int phase = 8;
	/** {hour, minute} of moonrise and moonset on the calendar's local day, {-1, -1} when there is none. */
	public double[] rise = {-1, -1};
	public double[] set = {-1, -1};
	/** Tropical zodiac sign of the moon, 0 = Aries ... 11 = Pisces. */
	public int zodiacBegin;

	public Mooninfo() {
	}

	public static Mooninfo getPhaseInfo(GregorianCalendar cal, double lat, double lon) {
		Mooninfo info = new Mooninfo();
		MoonAzimuthAltitude astro = new MoonAzimuthAltitude();
		GregorianCalendar utc = utc(astro, cal.getTimeInMillis());
		double moonLongitude = wrap(astro.apparentMoonLongitude(utc));

		info.rawPhase = wrap(moonLongitude - astro.apparentSunLongitude(utc)) / TWO_PI;
		int step = (int) Math.floor(info.rawPhase * 8 + 0.5) % 8;
		info.phase = step == 0 ? 8 : step;
		info.zodiacBegin = Math.min(11, (int) (moonLongitude / (Math.PI / 6)));
		info.findRiseSet(astro, cal, Math.toRadians(lat), Math.toRadians(-lon));
		return info;
	}

	public static String getZodiacNameString(Resources res, int zodiacBegin) {
		return res.getStringArray(R.array.astrology_menu_items)[zodiacBegin];
	}

	/**
	 * Returns the first instant of a principal phase (8 new moon, 2 first quarter, 4 full moon, 6 last
	 * quarter; odd codes give the octants between them) after the date: that of the lunation holding
	 * the date, or of the next lunation when it is already over.
	 */
	public static GregorianCalendar phasehunt(GregorianCalendar date, int code) {
		MoonAzimuthAltitude astro = new MoonAzimuthAltitude();
		long time = date.getTimeInMillis();
		double fractionNow = elongation(astro, time) / TWO_PI;
		long newMoon = solveElongation(astro, time - Math.round(fractionNow * MONTH_MILLIS), 0);
		// The lunation starts at the last new moon up to a few seconds after the date: the positions
		// are computed to whole seconds, so a new moon instant given back here finds itself again.
		if (newMoon > time + 5000) {
			newMoon = solveElongation(astro, newMoon - MONTH_MILLIS, 0);
		} else if (fractionNow > 0.5) {
			long next = solveElongation(astro, newMoon + MONTH_MILLIS, 0);
			if (next <= time + 5000) {
				newMoon = next;
			}
		}

		double fraction = (((code % 8) + 8) % 8) / 8.0;
		long instant = newMoon;
		if (fraction > 0) {
			instant = solveElongation(astro, newMoon + Math.round(fraction * MONTH_MILLIS), fraction * TWO_PI);
		}
		if (instant <= time + 5000) {
			// That phase of this lunation is over: take it from the next lunation
			long nextNewMoon = solveElongation(astro, newMoon + MONTH_MILLIS, 0);
			instant = fraction > 0 ? solveElongation(astro, nextNewMoon + Math.round(fraction * MONTH_MILLIS), fraction * TWO_PI) : nextNewMoon;
		}

		GregorianCalendar result = new GregorianCalendar(date.getTimeZone());
		result.setTimeInMillis(instant);
		return result;
	}

	/**
	 * Scans the local day in half-hour steps for the moon crossing the rise/set altitude and
	 * bisects each crossing to a second. Only the first rise and the first set are kept.
	 */
	private void findRiseSet(MoonAzimuthAltitude astro, GregorianCalendar cal, double latitude, double westLongitude) {
		GregorianCalendar day = (GregorianCalendar) cal.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long start = day.getTimeInMillis();
		day.add(Calendar.DATE, 1);
		long end = day.getTimeInMillis();

		long t0 = start;
		double h0 = horizonDistance(astro, t0, latitude, westLongitude);
		while (t0 < end && (rise[0] == -1 || set[0] == -1)) {
			long t1 = Math.min(t0 + 1800000, end);
			double h1 = horizonDistance(astro, t1, latitude, westLongitude);
			double[] event = h1 >= 0 ? rise : set;
			if ((h0 >= 0) != (h1 >= 0) && event[0] == -1) {
				long a = t0, b = t1;
				while (b - a > 1000) {
					long middle = (a + b) / 2;
					if ((horizonDistance(astro, middle, latitude, westLongitude) >= 0) == (h0 >= 0)) {
						a = middle;
					} else {
						b = middle;
					}
				}
				// Rounded to the nearest minute, but kept on this day
				GregorianCalendar local = new GregorianCalendar(cal.getTimeZone());
				local.setTimeInMillis(Math.min((a + b) / 2 + 30000, end - 1));
				event[0] = local.get(Calendar.HOUR_OF_DAY);
				event[1] = local.get(Calendar.MINUTE);
			}
			t0 = t1;
			h0 = h1;
		}
	}

	/**
	 * Geocentric altitude of the moon's centre minus its altitude at moonrise and moonset, when the
	 * upper limb touches the horizon with 34' of refraction: h0 = 0.7275 * parallax - 34' (Meeus).
	 * Longitude is west-positive, both in radians.
	 */
	private static double horizonDistance(MoonAzimuthAltitude astro, long millis, double latitude, double westLongitude) {
		GregorianCalendar utc = utc(astro, millis);
		double[] equatorial = astro.moonEquatorialCoordinates(utc);
		double altitude = astro.equatorialToHorizontal(utc, equatorial[0], equatorial[1], latitude, westLongitude)[1];
		double parallax = Math.asin(astro.earthRadiusMeters / astro.moonDistance(utc));
		return altitude - (0.7275 * parallax - Math.toRadians(34.0 / 60));
	}

	/** Moon-sun elongation in apparent ecliptic longitude, radians in [0, 2pi). */
	private static double elongation(MoonAzimuthAltitude astro, long millis) {
		GregorianCalendar utc = utc(astro, millis);
		return wrap(astro.apparentMoonLongitude(utc) - astro.apparentSunLongitude(utc));
	}

	/**
	 * The instant near the guess when the elongation equals the target, iterating with the mean
	 * elongation rate (the true rate stays within about 20% of it, so each step shrinks the error).
	 */
	private static long solveElongation(MoonAzimuthAltitude astro, long guess, double target) {
		long time = guess;
		for (int i = 0; i < 40; i++) {
			double difference = wrap(elongation(astro, time) - target + Math.PI) - Math.PI;
			long step = Math.round(difference / TWO_PI * MONTH_MILLIS);
			time -= step;
			if (Math.abs(step) < 1000) {
				break;
			}
		}
		// The positions change in whole seconds; step to the first second at or past the target
		for (int i = 0; i < 3 && wrap(elongation(astro, time) - target + Math.PI) < Math.PI; i++) {
			time += 1000;
		}
		return time;
	}

	/**
	 * MoonAzimuthAltitude reads the calendar fields as universal time, so the instant is given to it
	 * in a UTC calendar, with delta T set for the date.
	 */
	private static GregorianCalendar utc(MoonAzimuthAltitude astro, long millis) {
		GregorianCalendar utc = new GregorianCalendar(UTC);
		utc.setTimeInMillis(millis);
		astro.deltaTSeconds = astro.estimateDeltaT(utc);
		return utc;
	}

	private static double wrap(double angle) {
		double wrapped = angle - Math.floor(angle / TWO_PI) * TWO_PI;
		return wrapped >= TWO_PI ? 0 : wrapped;
	}
}
