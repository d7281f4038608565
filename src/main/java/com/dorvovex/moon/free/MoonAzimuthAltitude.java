package com.dorvovex.moon.free;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This class can be used to calculate the azimuth and altitude of the moon in the sky
 * for a specified date, time, and location.
 */
public class MoonAzimuthAltitude {

    /**
     * Local alias for Math.PI that the angle constants below are built from; those field
     * initialisers read it, so it must stay declared above them.
     */
    double PI = Math.PI;

    // Unset Date constant
    GregorianCalendar unsetCalendar = null;

    /**
     * Despite the name, this holds 100 Julian years of 31557600 s each (3155760000 s), so dividing
     * elapsed seconds by it yields Julian centuries, the unit every series polynomial here
     * expects.
     */
    double secondsPerJulianYear = 31557600.0 * 100;
    /**
     * secondsPerDay and secondsPerSolarDay both equal 86400. julianYearsSinceJ2000 uses the
     * former; the sidereal and longitude-offset code uses the latter.
     */
    double secondsPerDay = 60 * 60 * 24;
    double secondsPerSolarDay = 86400;
    double secondsPerHour = 60 * 60;
    double hourSeconds = 60 * 60;
    double secondsPerMinute = 60;
    double tropicalYearSeconds = 31556925.9746784;

    /**
     * radiansPerDegree, oneDegreeInRadians and degreesToRadiansConstant all hold π/180; the search
     * routines use oneDegreeInRadians for their angle thresholds.
     */
    double radiansPerDegree = PI / 180;
    double oneDegreeInRadians = PI / 180;

    // 2pi
    double twoPi  = PI * 2;

    /**
     * Scales the orbit formula in sunDistance, so the sun's distance comes out in meters.
     */
    double astronomicalUnitMeters = 149597870700.0;
    /**
     * Divided by the moon's or sun's distance in horizontalParallaxAtAltitude, so those distances
     * must be in meters as well.
     */
    double earthRadiusMeters = 6378137;
    /**
     * Arcminute and arcsecond in radians; the refraction formula works in arcminutes, while the
     * obliquity polynomial and nutation terms work in arcseconds.
     */
    double arcminuteInRadians = PI / 180.0 / 60.0;
    double arcsecondInRadians = PI / 180.0 / 60.0 / 60.0;

    double moonDistanceConstant = 2551439.9952;

    // For converting from radians to degrees / degrees to radians
    double degreesPerRadian = 180 / PI;
    /**
     * Degree-to-radian factor used by nearly every series: each polynomial is evaluated in degrees
     * and multiplied by this value once at the end.
     */
    double degreesToRadiansConstant = PI / 180;

    // How far out the current time is from TD (Dynamic time), in seconds
    double deltaTSeconds = 0.0;

    /**
     * Maps into [0, π), not (−π, π], because wrapValue always floors toward negative infinity.
     */
    private double wrapToPi(double angle) {
        return wrapValue(angle, PI * 1);
    }

    private double wrapToTwoPi(double angle) {
        return wrapValue(angle, PI * 2);
    }

    /**
     * Floored modulo: subtracting floor(angle/divisor)·divisor keeps the result in [0, divisor)
     * even for negative input. Example with divisor 2π ≈ 6.2832: angle −1 gives floor(−0.159) =
     * −1, so −1 + 6.2832 = 5.2832.
     */
    private double wrapValue(double angle, double divisor) {
        double wrappedAngle = 0.0;

        wrappedAngle = angle - (Math.floor(angle / divisor) * divisor);

        return wrappedAngle;
    }

    // Used to round values to the nearest tenth
    private double roundToTenth(double unrounded) {
        // Scales by 10, rounds half up with Math.round, then scales back. For example, 69.26
        // becomes 692.6, then 693, then 69.3; −0.25 becomes −2.5, then −2, then −0.2.
        return Math.round(unrounded * 10) / 10.0;
    }

    /**
     * The longitude of the ascending node of the moon's orbit on the ecliptic, measured
     * from the mean equinox of the date.
     */
    private double ascendingNodeLongitude(GregorianCalendar calendar) {
        double longitude = 0.0;

        // Linear in centuries since J2000 and not wrapped, so the radian value drifts far outside
        // 0..2π for distant dates; only its sine and cosine are used. At T = 0 it is 125.04° ≈
        // 2.182 rad.
        longitude = (125.04 - (1934.136 * julianYearsSinceJ2000(calendar))) * degreesToRadiansConstant;

        return longitude;
    }

    /**
     * Returns the apparent sun longitude in radians.
     */
    double apparentSunLongitude(GregorianCalendar calendar) {
        double longitude = 0.0;

        double omega = ascendingNodeLongitude(calendar);

        // Starts from the true longitude, subtracts a fixed 0.00569° and a term of 0.00478° scaled
        // by the sine of the node angle, all in radians. The result is left unwrapped.
        longitude = trueSunLongitude(calendar) - (0.00569 * degreesToRadiansConstant) - (0.00478 * degreesToRadiansConstant) * Math.sin(omega);

        return longitude;
    }

    /**
     * Returns the sun's mean longitude in radians.
     */
    private double meanSunLongitude(GregorianCalendar calendar) {
        double longitude = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        // Quadratic in centuries since J2000; at T = 0 it is 280.46646° ≈ 4.895 rad. The value is
        // not wrapped, which is fine because callers only add to it or take trigonometric
        // functions.
        longitude = (280.46646 + (36000.76983 * julianYears) + (Math.pow(julianYears, 2.0) * 0.0003032)) * degreesToRadiansConstant;

        return longitude;
    }

    private double trueSunLongitude(GregorianCalendar calendar) {
        double longitude = 0.0;

        // True longitude is the mean longitude plus the equation of the center; each term
        // re-derives T from the calendar.
        longitude = meanSunLongitude(calendar) + sunEquationOfCenter(calendar);

        return longitude;
    }

    private double sunMeanAnomaly(GregorianCalendar calendar) {
        double anomaly = 0.0;
        double woundAnomaly = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        // Mean anomaly polynomial in degrees, converted to radians; at T = 0 it is 357.52911° ≈
        // 6.240 rad.
        anomaly = (357.52911 + (35999.05029 * julianYears) - (Math.pow(julianYears, 2) * 0.0001537)) * degreesToRadiansConstant;
        // Java's % keeps the sign of the dividend, so dates before J2000 with a large negative
        // anomaly give a negative result in (−2π, 0] rather than a value in [0, 2π).
        woundAnomaly = anomaly % (360.0 * degreesToRadiansConstant);

        return woundAnomaly;
    }


    /**
     * Returns the sun's true anomaly in radians for the specified date.
     */
    private double sunTrueAnomaly(GregorianCalendar calendar) {
        double anomaly = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        // True anomaly is the mean anomaly plus the equation of the center, both in radians.
        // sunDistance uses it as the orbital angle from perihelion.
        anomaly = sunMeanAnomaly(calendar) + sunEquationOfCenter(calendar);

        return anomaly;
    }

    private double sunEquationOfCenter(GregorianCalendar calendar) {
        double equationOfCenter = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);
        double meanAnomaly = sunMeanAnomaly(calendar);
        // The equation of the center is a three-harmonic series in the mean anomaly M (sin M, sin
        // 2M, sin 3M), with the first two coefficients slowly varying in T; each is given in
        // degrees and converted before summing.
        double component1 = (1.914602 - (0.004817 * julianYears) - (0.000014 * Math.pow(julianYears, 2))) * degreesToRadiansConstant * Math.sin(meanAnomaly);
        double component2 = (0.019993 - (0.000101 * julianYears)) * degreesToRadiansConstant * Math.sin(2 * meanAnomaly);
        double component3 = degreesToRadiansConstant * 0.000289 * Math.sin(3 * meanAnomaly);

        equationOfCenter = component1 + component2 + component3;

        return equationOfCenter;
    }

    /**
     * Gets the eccentricity of the earth's orbit around the sun for the specified date.
     */
    private double earthOrbitEccentricity(GregorianCalendar calendar) {
        double eccentricity = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);
        // Eccentricity falls slowly with time; at T = 0 it is 0.016708634, and at T = 1 it is
        // about 0.016666470.
        eccentricity = 0.016708634 - (0.000042037 * julianYears) - (0.0000001267 * Math.pow(julianYears, 2));

        return eccentricity;
    }

    /**
     * The sun's distance from the earth in meters.
     */
    private double sunDistance(GregorianCalendar calendar) {
        double distance = 0.0;
        double eccentricity = earthOrbitEccentricity(calendar);
        double anomaly = sunTrueAnomaly(calendar);
        // Ellipse radius r = a(1−e²)/(1+e·cos v), with a slightly above one astronomical unit.
        // With v = 0 this reduces to a(1−e), so at T = 0 it is about 1.471e11 m.
        distance = (astronomicalUnitMeters * 1.000001018) * (1 - Math.pow(eccentricity, 2)) / (1 + (eccentricity * Math.cos(anomaly)));

        return distance;
    }

    /**
     * Length in julian centuries from the epoch J2000
     */
    private double julianYearsSinceJ2000(GregorianCalendar calendar) {
        // Subtracts the epoch day count 2451545 (as seconds) and divides by a century of seconds.
        // At 2000-01-01 12:00:00 UTC with deltaTSeconds at 0, calendarToJulianSeconds yields
        // 2451545·86400, so this returns exactly 0; 36525 days later it returns 1.0.
        return (calendarToJulianSeconds(calendar) - (2451545 * secondsPerDay)) / secondsPerJulianYear;
    }

    /**
     * Inverts a Julian date into calendar fields using the integer-part/fraction method. Example:
     * 2451545.0 gives alpha 15 and z 2451558, then b 2453082, c 6715, d 429 and e 14, which yields
     * day 1, month 1 and year 2000 at 12:00:00. The fields are written into a calendar in the
     * default time zone.
     */
    private GregorianCalendar julianDateToCalendar(double julianDate) {
        double z, f, alpha, b, c, d, e;
        double dayFraction, day, month, year, hours, hour, minutes, minute, seconds, second;
        GregorianCalendar calendar = null;

        z = Math.floor(julianDate);
        f = julianDate - z;

        // Dates from this day count onward get the Gregorian century correction: alpha counts
        // elapsed centuries, and the leap days skipped in three out of four centuries are added
        // back into z.
        if (z >= 2299161) {
            alpha = Math.floor((z - 1867216 - 0.25) / 36524.25);
            z = z + 1 + alpha - Math.floor(alpha * 0.25);
        }

        // Julian dates begin at noon, so adding half a day turns the fraction into a
        // midnight-based time of day; a carry past 1 moves to the next whole day.
        dayFraction = f + 0.5;

        if (dayFraction >= 1) {
            dayFraction -= 1;
            z += 1;
        }

        b = z + 1524;
        c = Math.floor((b - 2439870 - 122.1) / 365.25 + 6680);
        d = b - Math.floor(365.25 * c);
        e = Math.floor(d / 30.6001);

        // Day of month is what remains after the whole months, counted with the 30.6001-day step,
        // are removed from d.
        day = Math.floor(d - Math.floor(30.6001 * e));
        month = Math.floor(e - 1);

        // e runs from 4 to 15 with March as the first month, so values above 12 fold back to
        // January and February.
        if (month > 12) {
            month -= 12;
        }

        year = Math.floor(c - 4715);

        // January and February belong to the following calendar year in this March-based count, so
        // the other months step the year back by one.
        if (month > 2) {
            year -= 1;
        }

        // Years at or below 0 are stepped down once more so that the sequence skips a year zero
        // before the sign is removed below.
        if (0 >= year) {
            year -= 1;
        }

        // Splits the day fraction into whole hours, minutes and seconds, each taken as the floor
        // of the remaining fraction times 24, then 60, then 60.
        hours = dayFraction * 24;
        hour = Math.floor(hours);
        minutes = (hours - hour) * 60;
        minute = Math.floor(minutes);
        seconds = (minutes - minute) * 60;
        second = Math.floor(seconds);

        // Rounds the seconds up when their fraction exceeds one half; a resulting 60 is carried
        // into the next minute by the lenient calendar.
        if ((seconds - second) > 0.5) {
            second += 1;
        }

        // Negative years are stored as their absolute value, since GregorianCalendar has no signed
        // YEAR field.
        year = 0 > year ? -year : year;

        calendar = new GregorianCalendar();
        // Calendar months are 0-based, hence month − 1. set() leaves the MILLISECOND field at
        // whatever it held when the calendar was constructed.
        calendar.set((int)year, (int)(month - 1), (int)day, (int)hour, (int)minute, (int)second);

        return calendar;
    }

    /**
     * Estimates the difference between TD (Dynamic Time) and UT (Universal Time) for the
     * calendar specified.
     */
    double estimateDeltaT(GregorianCalendar calendar) {
        // Returns ΔT in seconds, rounded to a tenth. The branch is chosen from the calendar's own
        // YEAR field, read in the caller's time zone. Years before 1600 match no branch, so the
        // result stays 0.0.
        double delta = 0.0;
        double t;

        // Using the year and fraction of the year to determine the difference between
        // Dynamic time (TD) and Universal time (UT)
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        // Mid-month fractional year. For March 2024 it is 2024 + 2.5/12 = 2024.2083.
        double yearFraction = year + ((month - 0.5) / 12);

        if ((year >= 1600) && (1700 > year)) {
            t = yearFraction - 1600;
            delta = 120 - (0.9808 * t) - (0.01532 * Math.pow(t, 2)) + Math.pow(t, 3) / 7129;
        }

        // 1600 - 1699
        if ((year >= 1600) && (1700 > year)) {
            t = yearFraction - 1600;
            delta = 120 - (0.9808 * t) - (0.01532 * Math.pow(t, 2)) + Math.pow(t, 3) / 7129;
        }
        // 1700 - 1799
        else if ((year >= 1700) && (1800 > year)) {
            t = yearFraction - 1700;
            delta = 8.83 + (0.1603 * t) - (0.0059285 * Math.pow(t, 2)) + (0.00013336 * Math.pow(t, 3)) - (Math.pow(t, 4) / 1174000);
        }
        // 1800 - 1859
        else if ((year >= 1800) && (1860 > year)) {
            t = yearFraction - 1800;
            delta = 13.72 - (0.332447 * t) + (0.0068612 * Math.pow(t, 2)) + (0.0041116 * Math.pow(t, 3)) - (0.00037436 * Math.pow(t, 4)) +
                    (0.0000121272 * Math.pow(t, 5)) - (0.0000001699 * Math.pow(t, 6)) + (0.000000000875 * Math.pow(t, 7));
        }
        // 1860 - 1899
        else if ((year >= 1860) && (1900 > year)) {
            t = yearFraction - 1860;
            delta = 7.62 + (0.5737 * t) - (0.251754 * Math.pow(t, 2)) + (0.01680668 * Math.pow(t, 3)) - (0.0004473624 * Math.pow(t, 4)) +
                    (Math.pow(t, 5) / 233174);
        }
        // 1900 - 1919
        else if ((year >= 1900) && (1920 > year)) {
            t = yearFraction - 1900;
            delta = -2.79 + (1.494119 * t) - (0.0598939 * Math.pow(t, 2)) + (0.0061966 * Math.pow(t, 3)) - (0.000197 * Math.pow(t, 4));
        }
        // 1920 - 1940
        else if ((year >= 1920) && (1941 > year)) {
            t = yearFraction - 1920;
            delta = 21.20 + (0.84493 * t) - (0.076100 * Math.pow(t, 2)) + (0.0020936 * Math.pow(t, 3));
        }
        // 1941 - 1960
        else if ((year >= 1941) && (1961 > year)) {
            t = yearFraction - 1950;
            delta = 29.07 + (0.407 * t) - (Math.pow(t, 2) / 233) + (Math.pow(t, 3) / 2547);
        }
        // 1961 - 1985
        else if ((year >= 1961) && (1986 > year)) {
            t = yearFraction - 1975;
            delta = 45.45 + (1.067 * t) - (Math.pow(t, 2) / 260) - (Math.pow(t, 3) / 718);
        }
        // 1986 - 2004
        else if ((year >= 1986) && (2005 > year)) {
            t = yearFraction - 2000;
            delta = 63.86 + (0.3345 * t) - (0.060374 * Math.pow(t, 2)) + (0.0017275 * Math.pow(t, 3)) + (0.000651814 * Math.pow(t, 4)) +
                    (0.00002373599 * Math.pow(t, 5));
        }
        // 2005 - 2049
        else if ((year >= 2005) && (2050 > year)) {
            // Worked example for March 2024: t = 24.2083, so 62.92 + 0.32217·24.2083 +
            // 0.005589·586.04 = 62.92 + 7.7992 + 3.2754 = 73.99, which rounds to 74.0 s.
            t = yearFraction - 2000;
            delta = 62.92 + (0.32217 * t) + (0.005589 * Math.pow(t, 2));
        }
        // 2050 - 2149
        else if ((year >= 2050) && (2150 > year)) {
            // Parabola in (y − 1820)/100 with a linear term that reaches zero at 2150, so this
            // branch meets the next one at that year.
            delta = -20 + (32 * (Math.pow(((yearFraction - 1820) / 100), 2))) - (0.5628 * (2150 - yearFraction));
        }
        // 2150 and after
        else if (year >= 2150) {
            // From 2150 onward, only the parabola in centuries since 1820 remains.
            delta = -20 + (32 * (Math.pow(((yearFraction - 1820) / 100), 2)));
        }

        // Rounding to a tenth limits ΔT to 0.1 s steps before it is stored in deltaTSeconds and
        // added as whole seconds.
        delta = roundToTenth(delta);

        return delta;
    }

    /**
     * Calculates the julian seconds from the calendar date specified.
     */
    private double calendarToJulianSeconds(GregorianCalendar calendar2) {
        double julianSeconds = 0.0;
        double Y, M, D, A, JD, SECONDS, MINUTEFRACTION, HOURFRACTION, JD_FRAC, adjustedYear, adjustedMonth;

        // Modify date for DeltaT amount of time
        GregorianCalendar calendar = (GregorianCalendar) calendar2.clone();
        // Works on a clone so the caller's calendar is unchanged. The int cast truncates ΔT, so
        // 74.0 adds 74 s and 73.9 adds 73 s. Fields are then read in the clone's own zone, which
        // is UTC when called from getMoonAzimuthAltitude.
        calendar.add(Calendar.SECOND, (int)deltaTSeconds);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        Y = calendar.get(Calendar.YEAR);
        M = calendar.get(Calendar.MONTH) + 1;
        D = calendar.get(Calendar.DATE);
        HOURFRACTION = calendar.get(Calendar.HOUR_OF_DAY);
        MINUTEFRACTION = calendar.get(Calendar.MINUTE);
        SECONDS = calendar.get(Calendar.SECOND);


        // Both guards return −1 seconds instead of a Julian value: a year field of 0, and 5–14
        // October 1582. Callers do not test for −1 and use it as a time.
        if (0 == year) {
            return -1;
        }

        if ((1582 == year) && (10 == month) && (D > 4) && (15 > D)) {
            return -1;
        }

        // January and February are handled as months 13 and 14 of the previous year, and the month
        // index is raised by one so that floor(30.6001·m) counts days before the month.
        if (M > 2) {
            adjustedYear = Y;
            adjustedMonth = M + 1;
        }
        else {
            adjustedYear = Y - 1;
            adjustedMonth = M + 13;
        }

        // Day count without the Gregorian correction. For 2000-01-01, adjustedYear 1999 and
        // adjustedMonth 14 give 730134 + 428 + 1 + 1720995 = 2451558.
        JD = Math.floor(Math.floor(365.25 * adjustedYear) + Math.floor(30.6001 * adjustedMonth) + D + 1720995.0);

        // Gregorian calendar correction
        if (D + (M + Y * 12) * 31 >= 588829) {
            // The test value for 2000-01-01 is 1 + (1 + 24000)·31 = 744032, which reaches the
            // threshold, so A = floor(19.99) = 19 and JD changes by 2 − 19 + 4 = −13. That gives
            // 2451545.
            A = Math.floor(0.01 * adjustedYear);
            JD += 2 - A + Math.floor(0.25 * A);
        }

        // Julian days start at noon, so the hour fraction is shifted by half a day. Hours before
        // 12 would go negative, so they borrow a full day from JD; for example, 06:00 gives −0.25,
        // which becomes 0.75 with JD − 1.
        HOURFRACTION = ((HOURFRACTION / 24) - 0.5);

        if (0 > HOURFRACTION) {
            HOURFRACTION += 1.0;
            JD -= 1.0;
        }

        // Minutes plus seconds, as a fraction of a day.
        MINUTEFRACTION = (MINUTEFRACTION + (SECONDS / 60)) / 60 / 24;
        // Scales to hundred-thousandths of a day (0.864 s) and rounds. A fraction above .5 rounds
        // up, while exactly .5 rounds down.
        JD = (JD + (HOURFRACTION + MINUTEFRACTION)) * 100000;
        JD_FRAC = Math.floor(JD);

        if ((JD - JD_FRAC) > 0.5) {
            JD = JD_FRAC + 1;
        }
        else {
            JD = JD_FRAC;
        }

        JD /= 100000;

        // Julian days times 86400 gives Julian seconds; 2451545.0 becomes 211813488000.
        JD *= 24;
        JD *= 60;
        JD *= 60;

        julianSeconds = JD;

        return julianSeconds;
    }

    /**
     * Same conversion as calendarToJulianSeconds, but it reads the calendar as given, with no ΔT
     * shift and no clone, and rounds the result to whole seconds. The sidereal-time code uses it
     * so that the day count is on Universal Time.
     */
    private double calendarToRoundedJulianSeconds(GregorianCalendar calendar) {
        double julianSeconds = 0.0;
        double Y, M, D, A, JD, SECONDS, MINUTEFRACTION, HOURFRACTION, JD_FRAC, adjustedYear, adjustedMonth;

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        Y = calendar.get(Calendar.YEAR);
        M = calendar.get(Calendar.MONTH) + 1;
        D = calendar.get(Calendar.DATE);
        HOURFRACTION = calendar.get(Calendar.HOUR_OF_DAY);
        MINUTEFRACTION = calendar.get(Calendar.MINUTE);
        SECONDS = calendar.get(Calendar.SECOND);


        if (0 == year) {
            return -1;
        }

        if ((1582 == year) && (10 == month) && (D > 4) && (15 > D)) {
            return -1;
        }

        if (M > 2) {
            adjustedYear = Y;
            adjustedMonth = M + 1;
        }
        else {
            adjustedYear = Y - 1;
            adjustedMonth = M + 13;
        }

        JD = Math.floor(Math.floor(365.25 * adjustedYear) + Math.floor(30.6001 * adjustedMonth) + D + 1720995.0);

        // Gregorian calendar correction
        if (D + (M + Y * 12) * 31 >= 588829) {
            A = Math.floor(0.01 * adjustedYear);
            JD += 2 - A + Math.floor(0.25 * A);
        }

        HOURFRACTION = ((HOURFRACTION / 24) - 0.5);

        if (0 > HOURFRACTION) {
            HOURFRACTION += 1.0;
            JD -= 1.0;
        }

        MINUTEFRACTION = (MINUTEFRACTION + (SECONDS / 60)) / 60 / 24;
        JD = (JD + (HOURFRACTION + MINUTEFRACTION)) * 100000;
        JD_FRAC = Math.floor(JD);

        if ((JD - JD_FRAC) > 0.5) {
            JD = JD_FRAC + 1;
        }
        else {
            JD = JD_FRAC;
        }

        JD /= 100000;

        JD *= 24;
        JD *= 60;
        JD *= 60;

        // Extra rounding to a whole second on top of the 1e-5-day rounding above.
        JD = Math.round(JD);

        julianSeconds = JD;

        return julianSeconds;
    }

    /**
     * Returns the mean obliquity of the ecliptic associated with the specified calendar,
     * in radians.
     */
    private double meanObliquity(GregorianCalendar calendar) {
        double obliquity;

        // The extra division by 100 turns centuries into units of 10000 Julian years, the variable
        // of this high-order obliquity polynomial, which keeps its powers small.
        double julianYearsSinceJ2000 = julianYearsSinceJ2000(calendar) / 100;

        // Base obliquity 23°26′21.448″ ≈ 0.4090928 rad at the epoch, plus a tenth-degree
        // polynomial whose coefficients are in arcseconds.
        obliquity = ((23 * degreesToRadiansConstant) + (26 * arcminuteInRadians) + (21.448 * arcsecondInRadians))
                + ((-4680.93 * julianYearsSinceJ2000) - (1.55 * Math.pow(julianYearsSinceJ2000, 2)) + (1999.25 * Math.pow(julianYearsSinceJ2000, 3)) -
                (51.38 * Math.pow(julianYearsSinceJ2000, 4)) - (249.67 * Math.pow(julianYearsSinceJ2000, 5)) - (39.05 * Math.pow(julianYearsSinceJ2000, 6)) +
                (7.12 * Math.pow(julianYearsSinceJ2000, 7)) + (27.87 * Math.pow(julianYearsSinceJ2000, 8)) + (5.79 * Math.pow(julianYearsSinceJ2000, 9)) +
                (2.45 * Math.pow(julianYearsSinceJ2000, 10))) * arcsecondInRadians;

        return obliquity;
    }

    /**
     * Returns the true obliquity of the ecliptic for the specified calendar. This is the
     * mean obliquity with the addition of the nutation component.
     */
    private double trueObliquity(GregorianCalendar calendar) {
        double obliquity;

        // nutationPair is recomputed here on every call; trueObliquity itself is reached through
        // sunEquatorialCoordinates, apparentSiderealTime and moonEquatorialCoordinates.
        double meanObliquity = meanObliquity(calendar);
        double[] nutation = nutationPair(calendar);
        double nutationLongitude = nutation[0];
        double nutationObliquity = nutation[1];

        // True obliquity is the mean value plus the nutation in obliquity (index 1 of the pair),
        // both in radians.
        obliquity = meanObliquity + nutationObliquity;

        return obliquity;
    }

    /**
     * Returns the sun's equatorial coordinates, right ascension and declination,
     * for the specified date.
     */
    private double[] sunEquatorialCoordinates(GregorianCalendar calendar) {
        double[] equatorialCoordinates = new double[2];

        // Adds 0.00256°·cos(node) to the true obliquity for the sun's apparent position.
        double eclipticObliquity = trueObliquity(calendar) + ((0.00256 * degreesToRadiansConstant) * Math.cos(ascendingNodeLongitude(calendar)));
        double apparentSunLongitude = apparentSunLongitude(calendar);

        // atan2 gives right ascension in (−π, π] without quadrant checks; declination comes from
        // asin and so lies in [−π/2, π/2].
        double rightAscension = Math.atan2(Math.cos(eclipticObliquity) * Math.sin(apparentSunLongitude), Math.cos(apparentSunLongitude));
        double declination = Math.asin(Math.sin(eclipticObliquity) * Math.sin(apparentSunLongitude));

        equatorialCoordinates[0] = rightAscension;
        equatorialCoordinates[1] = declination;

        return equatorialCoordinates;
    }

    /**
     * Returns the mean sidereal time at Greenwich in radians, without the nutation component.
     */
    private double apparentSiderealTimeBase(GregorianCalendar calendar) {
        double apparentSiderealTimeBase = 0.0;
        // T here comes from calendarToJulianSeconds, which is ΔT-shifted, while the day count
        // below comes from the unshifted, rounded conversion.
        double julianYears = julianYearsSinceJ2000(calendar);

        // Julian seconds divided by 86400 give a Julian date; subtracting the epoch day gives days
        // since J2000, which may be fractional.
        double jdRounded = calendarToRoundedJulianSeconds(calendar) / secondsPerSolarDay;
        double julianDaysDouble = jdRounded - 2451545;

        double component1 = 280.46061837;
        double component2 = 360.98564736629 * julianDaysDouble;
        double component3 = 0.000387933 * Math.pow(julianYears, 2);
        double component4 = Math.pow(julianYears, 3) / 38710000;

        // Sidereal angle in degrees: 280.46061837° plus 360.98564736629° per day, plus small T²
        // and T³ terms. At 2000-01-01 12:00:00 UTC it is 280.46061837° ≈ 4.8950 rad.
        double meanSiderealTime = component1 + component2 + component3 - component4;

        double apparentSiderealTime = meanSiderealTime * degreesToRadiansConstant;
        // Each day adds about 360.9856°, so the value grows large; wrapping to [0, 2π) keeps only
        // the fraction of a turn.
        apparentSiderealTime = wrapToTwoPi(apparentSiderealTime);

        apparentSiderealTimeBase = apparentSiderealTime;

        return apparentSiderealTimeBase;
    }

    /**
     * Returns the sidereal time associated with the calendar date specified. This is the
     * hour angle of the vernal equinox at the Greenwich meridian, for the specified calendar date.
     */
    private double apparentSiderealTime(GregorianCalendar calendar) {
        double apparentSiderealTime = 0.0;

        double nutationLongitude = nutationPair(calendar)[0];
        // Adds the nutation in longitude times the cosine of the true obliquity, so mean sidereal
        // time becomes apparent sidereal time. It is wrapped again, since the sum can leave [0,
        // 2π).
        double jtd = nutationLongitude * Math.cos(trueObliquity(calendar));

        apparentSiderealTime = apparentSiderealTimeBase(calendar) + jtd;
        apparentSiderealTime = wrapToTwoPi(apparentSiderealTime);

        return apparentSiderealTime;
    }

    private double localHourAngle(GregorianCalendar calendar, double longitude) {
        double apparentSiderealTime = apparentSiderealTime(calendar);

        // Hour angle in radians
        double localHourAngle;

        // The longitude is subtracted, so callers must pass it positive to the west;
        // getMoonAzimuthAltitude negates GPS longitude for this reason. The result is not wrapped.
        localHourAngle = apparentSiderealTime - longitude;
        return localHourAngle;
    }

    private double hourAngleForBody(GregorianCalendar calendar, double longitude, double rightAscension) {
        double localHourAngle = localHourAngle(calendar, longitude);
        // Hour angle is local sidereal time minus right ascension. Its range can exceed ±2π, which
        // is harmless because only sin and cos of it are used.
        double hourAngle = localHourAngle - rightAscension;

        return hourAngle;
    }

    private double[] nutationPair(GregorianCalendar calendar) {
        double[] nutationPair = new double[2];
        // The five fundamental angles are cubic polynomials in T converted to radians. They are
        // not wrapped, and each term below takes only the sine or cosine of an integer combination
        // of them.
        double centuries = julianYearsSinceJ2000(calendar);

        double meanElongation = ((297.85036 + (445267.11148 * centuries) - (0.0019142 * Math.pow(centuries, 2)) + (Math.pow(centuries, 3) / 189474)) * degreesToRadiansConstant);
        double sunMeanAnomaly = ((357.52772 + (35999.05034 * centuries) - (0.0001603 * Math.pow(centuries, 2)) - (Math.pow(centuries, 3) / 300000)) * degreesToRadiansConstant);
        double omega = ((134.96298 + (477198.867398 * centuries) + (0.0086972 * Math.pow(centuries, 2)) + (Math.pow(centuries, 3) / 56250)) * degreesToRadiansConstant);
        double f = ((93.27191 + (483202.017538 * centuries) - (0.0036825 * Math.pow(centuries, 2)) + (Math.pow(centuries, 3) / 327270)) * degreesToRadiansConstant);
        double largeOmega = ((125.04452 - (1934.136261 * centuries) + (0.0020708 * Math.pow(centuries, 2)) + (Math.pow(centuries, 3) / 450000)) * degreesToRadiansConstant);
        // Every series coefficient below is in units of 0.0001 arcsecond; this factor converts the
        // summed integers straight to radians.
        double trueDifference = (0.0001) * arcsecondInRadians;

        // The largest term of the longitude sum. At T = 0, sin(125.04452°) ≈ 0.8187 gives
        // −171996·0.8187·0.0001 ≈ −14.1 arcseconds on its own.
        double component1 = ((-171996 + (-174.2 * centuries)) * Math.sin(largeOmega));
        double component2 = ((-13187 + (-1.6 * centuries)) * Math.sin((-2 * meanElongation) + (2 * f) + (2 * largeOmega)));
        double component3 = ((-2274 + (-0.2 * centuries)) * Math.sin((2 * f) + (2 * largeOmega)));
        double component4 = ((2062 + (0.2 * centuries)) * Math.sin(2 * largeOmega));
        double component5 = ((1426 + (-3.4 * centuries)) * Math.sin(sunMeanAnomaly));
        double component6 = ((712 + (0.1 * centuries)) * Math.sin(omega));
        double component7 = ((-517 + (1.2 * centuries)) * Math.sin((-2 * meanElongation) + sunMeanAnomaly + (2 * f) + (2 * largeOmega)));
        double component8 = ((-386 + (-0.4 * centuries)) * Math.sin(largeOmega + (2 * f)));
        double component9 = -301 * Math.sin(omega + (2 * f) + (2 * largeOmega));
        double component10 = ((217 + (-0.5 * centuries)) * Math.sin((-2 * meanElongation) - sunMeanAnomaly + (2 * f) + (2 * largeOmega)));
        double component11 = -158 * Math.sin((-2 * meanElongation) + omega);
        double component12 = ((129 + (0.1 * centuries)) * Math.sin((-2 * meanElongation) + (2 * f) + largeOmega));
        double component13 = 123 * Math.sin((-omega) + (2 * f) + (2 * largeOmega));
        double component14 = 63 * Math.sin(2 * meanElongation);
        double component15 = ((63 + (0.1 * centuries)) * Math.sin(omega + largeOmega));
        double component16 = -59 * Math.sin((2 * meanElongation) - omega + (2 * f) + (2 * largeOmega));
        double component17 = ((-58 + (-0.1 * centuries)) * Math.sin((-omega) + largeOmega));
        double component18 = -51 * Math.sin(omega + (2 * f) + largeOmega);
        double component19 = 48 * Math.sin((-2 * meanElongation) + (2 * omega));
        double component20 = 46 * Math.sin((-2 * omega) + (2 * f) + largeOmega);
        double component21 = -38 * Math.sin((2 * meanElongation) + (2 * f) + (2 * largeOmega));
        double component22 = -31 * Math.sin((2 * omega) + (2 * f) + (2 * largeOmega));
        double component23 = 29 * Math.sin(2 * omega);
        double component24 = 29 * Math.sin((-2 * meanElongation) + omega + (2 * f) + (2 * largeOmega));
        double component25 = 26 * Math.sin(2 * f);
        double component26 = -22 * Math.sin((-2 * meanElongation) + (2 * f));
        double component27 = 21 * Math.sin((-omega) + (2 * f) + largeOmega);
        double component28 = ((17 + (-0.1 * centuries)) * Math.sin(2 * sunMeanAnomaly));
        double component29 = 16 * Math.sin((2 * meanElongation) + (-omega) + largeOmega);
        double component30 = ((-16 + (0.1 * centuries)) * Math.sin((-2 * meanElongation) + (2 * sunMeanAnomaly) + (2 * f) + (2 * largeOmega)));
        double component31 = -15 * Math.sin(sunMeanAnomaly + largeOmega);
        double component32 = -13 * Math.sin((-2 * meanElongation) + omega + largeOmega);
        double component33 = -12 * Math.sin((-sunMeanAnomaly) + largeOmega);
        double component34 = 11 * Math.sin((2 * omega) - (2 * f));
        double component35 = -10 * Math.sin((2 * meanElongation) + (-omega) + (2 * f) + largeOmega);
        double component36 = -8 * Math.sin((2 * meanElongation) + omega + (2 * f) + (2 * largeOmega));
        double component37 = 7 * Math.sin(sunMeanAnomaly + (2 * f) + (2 * largeOmega));
        double component38 = -7 * Math.sin((-2 * meanElongation) + sunMeanAnomaly + omega);
        double component39 = -7 * Math.sin((-sunMeanAnomaly) + (2 * f) + (2 * largeOmega));
        double component40 = -7 * Math.sin((2 * meanElongation) + (2 * f) + largeOmega);
        double component41 = 6 * Math.sin((2 * meanElongation) + omega);
        double component42 = 6 * Math.sin((-2 * meanElongation) + (2 * omega) + (2 * f) + (2 * largeOmega));
        double component43 = 6 * Math.sin((-2 * meanElongation) + omega + (2 * f) + largeOmega);
        double component44 = -6 * Math.sin((2 * meanElongation) - (2 * omega) + largeOmega);
        double component45 = -6 * Math.sin((2 * meanElongation) + largeOmega);
        double component46 = 5 * Math.sin((-sunMeanAnomaly) + omega);
        double component47 = -5 * Math.sin((-2 * meanElongation) - sunMeanAnomaly + (2 * f) + largeOmega);
        double component48 = -5 * Math.sin((-2 * meanElongation) + largeOmega);
        double component49 = -5 * Math.sin((2 * omega) + (2 * f) + largeOmega);
        double component50 = 4 * Math.sin((-2 * meanElongation) + (2 * omega) + largeOmega);
        double component51 = 4 * Math.sin((-2 * meanElongation) + sunMeanAnomaly + (2 * f) + largeOmega);
        double component52 = 4 * Math.sin(omega - (2 * f));
        double component53 = -4 * Math.sin((-meanElongation) + omega);
        double component54 = -4 * Math.sin((-2 * meanElongation) + sunMeanAnomaly);
        double component55 = -4 * Math.sin(meanElongation);
        double component56 = 3 * Math.sin(omega + (2 * f));
        double component57 = -3 * Math.sin((-2 * omega) + (2 * f) + (2 * largeOmega));
        double component58 = -3 * Math.sin((-meanElongation) - sunMeanAnomaly + omega);
        double component59 = -3 * Math.sin(sunMeanAnomaly + omega);
        double component60 = -3 * Math.sin((-sunMeanAnomaly) + omega + (2 * f) + (2 * largeOmega));
        double component61 = -3 * Math.sin((2 * meanElongation) - sunMeanAnomaly - omega + (2 * f) + (2 * largeOmega));
        double component62 = -3 * Math.sin((3 * omega) + (2 * f) + (2 * largeOmega));
        double component63 = -3 * Math.sin((2 * meanElongation) - sunMeanAnomaly + (2 * f) + (2 * largeOmega));

        // Nutation in longitude in radians: the sum of the 63 sine terms above times the
        // 0.0001-arcsecond factor.
        double deltaLongitude = trueDifference * (component1 + component2 + component3 + component4 + component5 + component6 + component7 + component8 + component9 +
                component10 + component11 + component12 + component13 + component14 +
                component15 + component16 + component17 + component18 + component19 +
                component20 + component21 + component22 + component23 + component24 +
                component25 + component26 + component27 + component28 + component29 +
                component30 + component31 + component32 + component33 + component34 +
                component35 + component36 + component37 + component38 + component39 +
                component40 + component41 + component42 + component43 + component44 +
                component45 + component46 + component47 + component48 + component49 +
                component50 + component51 + component52 + component53 + component54 +
                component55 + component56 + component57 + component58 + component59 +
                component60 + component61 + component62 + component63);

        // The largest obliquity term. At T = 0, cos(125.04452°) ≈ −0.5742 gives
        // 92025·(−0.5742)·0.0001 ≈ −5.28 arcseconds.
        double component64 = ((92025 + (8.9 * centuries)) * Math.cos(largeOmega));
        double component65 = ((5736 + (-3.1 * centuries)) * Math.cos((-2 * meanElongation) + (2 * f) + (2 * largeOmega)));
        double component66 = ((977 + (-0.5 * centuries)) * Math.cos((2 * f) + (2 * largeOmega)));
        double component67 = ((-895 + (0.5 * centuries)) * Math.cos(2 * largeOmega));
        double component68 = ((54 + (-0.1 * centuries)) * Math.cos(sunMeanAnomaly));
        double component69 = -7 * Math.cos(omega);
        double component70 = ((224 + (-0.6 * centuries)) * Math.cos((-2 * meanElongation) + sunMeanAnomaly + (2 * f) + (2 * largeOmega)));
        double component71 = 200 * Math.cos(largeOmega + (2 * f));
        double component72 = ((129 + (-0.1 * centuries)) * Math.cos(omega + (2 * f) + (2 * largeOmega)));
        double component73 = ((-95 + (0.3 * centuries)) * Math.cos((-2 * meanElongation) - sunMeanAnomaly + (2 * f) + (2 * largeOmega)));
        double component74 = -70 * Math.cos((-2 * meanElongation) + (2 * f) + largeOmega);
        double component75 = -53 * Math.cos((-omega) + (2 * f) + (2 * largeOmega));
        double component76 = -33 * Math.cos(omega + largeOmega);
        double component77 = 26 * Math.cos((2 * meanElongation) + (-omega) + (2 * f) + (2 * largeOmega));
        double component78 = 32 * Math.cos((-omega) + largeOmega);
        double component79 = 27 * Math.cos(omega + (2 * f) + largeOmega);
        double component80 = -24 * Math.cos((-2 * omega) + (2 * f) + largeOmega);
        double component81 = 16 * Math.cos((2 * meanElongation) + (2 * f) + (2 * largeOmega));
        double component82 = 13 * Math.cos((2 * omega) + (2 * f) + (2 * largeOmega));
        double component83 = -12 * Math.cos((-2 * meanElongation) + omega + (2 * f) + (2 * largeOmega));
        double component84 = -10 * Math.cos((-omega) + (2 * f) + largeOmega);
        double component85 = -8 * Math.cos((2 * meanElongation) + (-omega) + largeOmega);
        double component86 = 7 * Math.cos((-2 * meanElongation) + (2 * sunMeanAnomaly) + (2 * f) + (2 * largeOmega));
        double component87 = 9 * Math.cos(sunMeanAnomaly + largeOmega);
        double component88 = 7 * Math.cos((-2 * meanElongation) + omega + largeOmega);
        double component89 = 6 * Math.cos((-sunMeanAnomaly) + largeOmega);
        double component90 = 5 * Math.cos((2 * meanElongation) + (-omega) + (2 * f) + largeOmega);
        double component91 = 3 * Math.cos((2 * meanElongation) + omega + (2 * f) + (2 * largeOmega));
        double component92 = -3 * Math.cos(sunMeanAnomaly + (2 * f) + (2 * largeOmega));
        double component93 = 3 * Math.cos((-sunMeanAnomaly) + (2 * f) + (2 * largeOmega));
        double component94 = 3 * Math.cos((2 * meanElongation) + (2 * f) + largeOmega);
        double component95 = -3 * Math.cos((-2 * meanElongation) + (2 * omega) + (2 * f) + (2 * largeOmega));
        double component96 = -3 * Math.cos((-2 * meanElongation) + omega + (2 * f) + largeOmega);
        double component97 = 3 * Math.cos((2 * meanElongation) - (2 * omega) + largeOmega);
        double component98 = 3 * Math.cos((2 * meanElongation) + largeOmega);
        double component99 = 3 * Math.cos((-2 * meanElongation) - sunMeanAnomaly + (2 * f) + largeOmega);
        double component100 = 3 * Math.cos((-2 * meanElongation) + largeOmega);
        double component101 = 3 * Math.cos((2 * omega) + (2 * f) + largeOmega);

        double deltaObliquity = trueDifference * (component64 + component65 + component66 + component67 + component68 + component69 + component70 +
                component71 + component72 + component73 + component74 + component75 +
                component76 + component77 + component78 + component79 + component80 +
                component81 + component82 + component83 + component84 + component85 +
                component86 + component87 + component88 + component89 + component90 +
                component91 + component92 + component93 + component94 + component95 +
                component96 + component97 + component98 + component99 + component100 +
                component101);

        // Index 0 is the nutation in longitude and index 1 the nutation in obliquity. A new array
        // is made on each call, so callers may keep it.
        nutationPair[0] = deltaLongitude;
        nutationPair[1] = deltaObliquity;

        return nutationPair;
    }

    /**
     * Returns the azimuth and altitude for the specified calendar date and latitude and
     * longitude. The two values are an angle measured around the horizon from the point
     * due south of the observation point, and the angle measured up from the horizon.
     */
    double[] equatorialToHorizontal(GregorianCalendar calendar, double rightAscension,
                                            double declination, double latitude, double longitude) {
        double[] horizontalPositionPair = new double[2];

        // The hour angle comes from the calendar's apparent sidereal time, so the longitude passed
        // in must be positive to the west, in radians.
        double hourAngle = hourAngleForBody(calendar, longitude, rightAscension);

        // Azimuth is measured from the south and increases as the hour angle grows. Example: with
        // H = 0 and tan φ > tan δ, the second argument is positive, so the azimuth is 0 (due
        // south).
        double azimuth = Math.atan2(Math.sin(hourAngle), (Math.cos(hourAngle) * Math.sin(latitude)) - (Math.tan(declination) * Math.cos(latitude)));
        // Example: latitude 50°, declination 20° and H = 0 give asin(cos 30°) = 60° altitude, i.e.
        // 90° minus the latitude–declination gap.
        double altitude = Math.asin((Math.sin(latitude) * Math.sin(declination)) + (Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle)));

        horizontalPositionPair[0] = azimuth;
        horizontalPositionPair[1] = altitude;

        return horizontalPositionPair;
    }

    /**
     * Returns the azimuth and altitude of the object that is represented by the specified
     * right ascension and declination, with the altitude corrected for parallax and
     * atmospheric refraction. A distance of -1 gives an altitude of 0.
     */
    private double[] equatorialToApparentHorizontal(GregorianCalendar calendar, double rightAscension,
                                                    double declination, double latitude, double longitude,
                                                    double distance, double temperature, double pressure) {
        double[] horizontalPositionPair = equatorialToHorizontal(calendar, rightAscension, declination, latitude, longitude);

        double azimuth = horizontalPositionPair[0];
        double altitude = horizontalPositionPair[1];
        double refraction;

        // A distance of exactly −1 skips both corrections and forces the altitude to 0. Any other
        // distance, in meters, goes through parallax and then refraction.
        if (distance != -1.0) {
            double horizontalParallax = horizontalParallaxAtAltitude(distance, altitude);

            // Parallax is subtracted before refraction, so refraction is evaluated at the
            // topocentric altitude.
            altitude = altitude - horizontalParallax;
            refraction = atmosphericRefraction(altitude, temperature, pressure);
            altitude = altitude + refraction;
        }
        else {
            // Only the altitude is replaced; the azimuth from equatorialToHorizontal is kept.
            altitude = 0.0;
        }

        horizontalPositionPair[0] = azimuth;
        horizontalPositionPair[1] = altitude;

        return horizontalPositionPair;
    }

    private double atmosphericRefraction(double angle, double temperature, double pressure) {
        double refraction = 0.0;

        // Refraction R = 1.02′ / tan(h + 10.3/(h + 5.11)), with h in degrees, and the result in
        // radians.
        refraction = 1.02;
        refraction *= arcminuteInRadians;
        // Example: at h = 0, 10.3/5.11 = 2.016°, tan(2.016°) ≈ 0.0352, so R ≈ 29.0′; at h = 45°, R
        // ≈ 1.01′.
        refraction /= Math.tan((((angle / degreesToRadiansConstant) + (10.3 / ((angle / degreesToRadiansConstant) + 5.11)))) * degreesToRadiansConstant);

        return refraction;
    }

    /**
     * Returns the azimuth and altitude in radians for the sun.
     */
    private double[] sunHorizontalPosition(GregorianCalendar calendar, double latitude, double longitude) {
        double[] horizontalPositionPair = new double[2];

        // Geometric sun position with no parallax or refraction, used by the altitude search.
        double[] sunEquatorialCoordinates = sunEquatorialCoordinates(calendar);

        horizontalPositionPair = equatorialToHorizontal(calendar, sunEquatorialCoordinates[0], sunEquatorialCoordinates[1], latitude,
                longitude);

        return horizontalPositionPair;
    }

    private double[] getSunRA(GregorianCalendar calendar, double latitude, double longitude, double temperature, double pressure) {
        double[] horizontalPositionPair = new double[2];

        // Apparent sun position: the same equatorial coordinates, but passed with sunDistance so
        // that parallax and refraction are applied. Index 0 is the azimuth and index 1 the
        // altitude.
        double[] sunEquatorialCoordinates = sunEquatorialCoordinates(calendar);

        // Turning on astronomical refraction and parallax
        horizontalPositionPair = equatorialToApparentHorizontal(calendar, sunEquatorialCoordinates[0], sunEquatorialCoordinates[1], latitude,
                longitude, sunDistance(calendar), temperature, pressure);

        return horizontalPositionPair;
    }

    // Calculates the time in the day the sun has a specified altitude.
    private GregorianCalendar findSunAltitudeTime(GregorianCalendar dateCalendar, double latitude, double longitude, double initialAltitude) {
        GregorianCalendar calendar = null;
        double b, c;
        int i, iterations;

        // The loop starts at 1, so at most 29 secant steps are taken.
        iterations = 30;

        calendar = (GregorianCalendar) dateCalendar.clone();
        // Second guess one hour later. Setting SECOND past 59 relies on the lenient calendar to
        // roll it into the hour.
        calendar.set(Calendar.SECOND, (int) (dateCalendar.get(Calendar.SECOND) + (secondsPerHour * 1.0)));

        // b and c are the altitude residuals (altitude minus target) at the current guess and at
        // the previous guess.
        double[] a_values = sunHorizontalPosition(dateCalendar, latitude, longitude);
        double[] b_values = sunHorizontalPosition(calendar, latitude, longitude);

        b = a_values[1] - initialAltitude;
        c = b_values[1] - initialAltitude;

        // Secant iteration on the altitude difference
        for (i = 1; i < iterations; i++) {
            // Time from the previous guess to the current one, in seconds; on the first pass it is
            // −3600.
            double interpolateAmount = (dateCalendar.getTimeInMillis() - calendar.getTimeInMillis()) / 1000.0;
            // Secant step: the line through the two residuals crosses zero at s seconds before the
            // current guess. Example: b = −0.02, c = 0.01 and −3600 s give s = −2400, so the next
            // guess is 2400 s later than dateCalendar.
            double s = interpolateAmount * b / (b - c);
            GregorianCalendar returnCalendar = (GregorianCalendar) dateCalendar.clone();
            // The int cast truncates s, so the step is in whole seconds; the millisecond field is
            // inherited from dateCalendar.
            returnCalendar.set(Calendar.SECOND, (int) (dateCalendar.get(Calendar.SECOND) - s));

            // A step under one second counts as converged, and the new time is returned without
            // re-evaluating the altitude there.
            if (Math.abs(s) < 1.0) {
                return returnCalendar;
            }

            // Shifts the pair: the old current guess becomes the previous one, and the new time
            // becomes current. Its residual moves into b and the old b moves into c.
            calendar = (GregorianCalendar) dateCalendar.clone();
            dateCalendar = (GregorianCalendar) returnCalendar.clone();

            b_values = sunHorizontalPosition(returnCalendar, latitude, longitude);

            c = b;
            b = b_values[1] - initialAltitude;
        }

        // Returns null through unsetCalendar when 29 steps do not bring the step under one second.
        return unsetCalendar;
    }

    private GregorianCalendar findSolarHourAngleTime(GregorianCalendar dateCalendar, double latitude, double longitude, double initialAltitude, double temperature, double pressure) {
        GregorianCalendar calendar = null;
        double b, c;
        int i, iterations;

        iterations = 30;

        calendar = (GregorianCalendar) dateCalendar.clone();
        // Same secant scheme as findSunAltitudeTime, but on the apparent azimuth (index 0), with a
        // second guess five minutes later.
        calendar.set(Calendar.SECOND, (int) (dateCalendar.get(Calendar.SECOND) + (secondsPerMinute * 5.0)));

        // Refraction is computed at a fixed 283.0 and 1010.0; the temperature and pressure
        // parameters are not passed on.
        double[] a_values = getSunRA(dateCalendar, latitude, longitude, 283.0, 1010.0);
        double[] b_values = getSunRA(calendar, latitude, longitude, 283.0, 1010.0);

        // Residuals are azimuth minus the target azimuth, in radians, so they can jump by 2π where
        // the azimuth crosses ±180°.
        b = a_values[0] - initialAltitude;
        c = b_values[0] - initialAltitude;

        GregorianCalendar returnCalendar = (GregorianCalendar) dateCalendar.clone();

        // Secant iteration on the azimuth difference
        for (i = 1; i < iterations; i++) {
            // The else-if chain makes at most one adjustment per iteration: it first pulls b or c
            // back into ±180°, and otherwise joins two residuals more than 180° apart across the
            // seam.
            if (b > (oneDegreeInRadians * 180.0)) {
                b -= twoPi;
            }
            else if (b < (oneDegreeInRadians * -180.0)) {
                b += twoPi;
            }
            else if (c > (oneDegreeInRadians * 180.0)) {
                c -= twoPi;
            }
            else if (c < (oneDegreeInRadians * -180.0)) {
                c += twoPi;
            }
            else if (Math.abs(b - c) > (oneDegreeInRadians * 180.0)) {
                // Example: b = 179° and c = −179° differ by 358°, so b drops by 360° to −181°. The
                // pair is then 2° apart and the secant interpolates across the seam instead of the
                // long way.
                if (b < c) {
                    c -= twoPi;
                }
                else {
                    b -= twoPi;
                }
            }

            double interpolateAmount = (dateCalendar.getTimeInMillis() - calendar.getTimeInMillis()) / 1000.0;

            // Same secant formula as the altitude search; the next guess is dateCalendar minus s
            // seconds.
            double s = interpolateAmount * b / (b - c);

            returnCalendar = (GregorianCalendar) dateCalendar.clone();
            returnCalendar.set(Calendar.SECOND, (int) (dateCalendar.get(Calendar.SECOND) - s));

            // Converged once the step is under one second.
            if (Math.abs(s) < 1) {
                return returnCalendar;
            }

            calendar = (GregorianCalendar) dateCalendar.clone();
            dateCalendar = (GregorianCalendar) returnCalendar.clone();

            b_values = getSunRA(returnCalendar, latitude, longitude, 283.0, 1010.0);

            c = b;
            b = b_values[0] - initialAltitude;
        }

        // Unlike the altitude search, running out of iterations returns the last estimate rather
        // than null.
        return returnCalendar;
    }

    /**
     * Calculates the time in the day closest to the date specified when the sun is at its zenith,
     * or peak altitude in the sky.
     */
    private GregorianCalendar findSolarNoon(GregorianCalendar dateCalendar, double latitude, double longitude, double temperature, double pressure) {
        GregorianCalendar calendar = new GregorianCalendar();
        // Starts from the reference time for this longitude on or before the given date, then adds
        // 12 hours (43200 s) as the first guess.
        calendar.setTimeInMillis(longitudeAdjustedMillis(dateCalendar, longitude));
        calendar.set(Calendar.SECOND, (int) (calendar.get(Calendar.SECOND) + (hourSeconds * 12.0)));

        double[] calendar_values = getSunRA(calendar, latitude, longitude, 283.0, 1010.0);
        double b_p = calendar_values[0];
        double p = calendar_values[1];

        // Above 85° the azimuth changes too fast near the zenith, so the position is recomputed
        // with the latitude pushed 5° further from the equator and that shifted latitude is used
        // for the search.
        if (p > (85 * oneDegreeInRadians)) {
            if (latitude > 0.0) {
                latitude += oneDegreeInRadians * 5.0;
            }
            else {
                latitude -= oneDegreeInRadians * 5.0;
            }

            calendar_values = getSunRA(calendar, latitude, longitude, 283.0, 1010.0);
            b_p = calendar_values[0];
            p = calendar_values[1];
        }

        GregorianCalendar returnCalendar;

        // Azimuth is measured from the south, so |azimuth| under 90° means the sun is on the
        // southern side, and the search targets 0; otherwise it targets 180° (north).
        if (Math.abs(b_p) < 90 * oneDegreeInRadians) {
            returnCalendar = findSolarHourAngleTime(calendar, latitude, longitude, oneDegreeInRadians * 0.0, 283.0, 1010.0);
        }
        else {
            returnCalendar = findSolarHourAngleTime(calendar, latitude, longitude, 180.0 * oneDegreeInRadians, 283.0, 1010.0);
        }

        return returnCalendar;
    }

    /**
     * Finds the nautical twilight time associated with the same day of the date specified.
     */
    public GregorianCalendar findNauticalTwilightTime(GregorianCalendar dateCalendar, double latitude, double longitude) {
        GregorianCalendar calendar = new GregorianCalendar();

        // Reference time for this longitude, then a 4.7-hour offset (16920 s) as the starting
        // guess.
        calendar.setTimeInMillis(longitudeAdjustedMillis(dateCalendar, longitude));
        calendar.set(Calendar.SECOND, (int) (calendar.get(Calendar.SECOND) + (secondsPerHour * 4.7)));

        // Searches the geometric altitude for −12°. It returns null if the secant does not
        // converge, and any ΔT it uses is whatever deltaTSeconds still holds from the last
        // getMoonAzimuthAltitude call, 0.0 before the first.
        return findSunAltitudeTime(calendar, latitude, longitude, -12.0 * degreesToRadiansConstant);
    }

    private long longitudeAdjustedMillis(GregorianCalendar calendar, double longitude) {
        // Finds the latest moment on or before the given time that lies a whole number of 86400-s
        // days after a fixed reference time. That reference time is midnight of 2003-01-01 in the
        // default zone, shifted by the longitude.
        GregorianCalendar newCalendar = (GregorianCalendar) calendar.clone();

        // The new calendar's millisecond field is not cleared by set() below, so the reference
        // keeps the milliseconds of the moment it was built.
        GregorianCalendar westCalendar = new GregorianCalendar();

        // January 1, 2003
        westCalendar.set(2003, 0, 1, 0, 0, 0);

        // Offset the date by the longitude expressed in seconds of a solar day
        westCalendar.set(Calendar.SECOND, (int) (westCalendar.get(Calendar.SECOND) + ((longitude / (twoPi / secondsPerSolarDay)))));

        // Making a copy before the changes for use later
        GregorianCalendar westCalendarBase = (GregorianCalendar) westCalendar.clone();

        // Whole days between the offset date and the date passed in
        double tmp = (newCalendar.getTimeInMillis() / 1000.0) - (westCalendar.getTimeInMillis() / 1000.0);
        // Elapsed seconds are turned into whole days with floor; dates before the reference give
        // negative day counts.
        tmp /= secondsPerSolarDay;
        // Example: with a 06:00 reference, an input at 14:00 floors to the same day's 06:00, and
        // an input at 03:00 floors to the previous day's 06:00.
        tmp = Math.floor(tmp);
        // Back to seconds so they can be added to the reference copy.
        tmp = tmp * secondsPerSolarDay;

        // Adds the whole days to the untouched copy, cast to int seconds, and lets the lenient
        // calendar roll them into days, months and years.
        westCalendarBase.set(Calendar.SECOND, (int) (westCalendarBase.get(Calendar.SECOND) + tmp));

        // Returns epoch milliseconds, which callers load into a fresh calendar with
        // setTimeInMillis.
        return westCalendarBase.getTimeInMillis();
    }

    private double moonMeanLongitude(GregorianCalendar calendar) {
        double longitude = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        // Quartic in T, in degrees; at T = 0 it is 218.3164477° ≈ 3.8104 rad.
        longitude = 218.3164477 + (481267.88123421 * julianYears) - (0.0015786 * Math.pow(julianYears, 2)) + (Math.pow(julianYears, 3) / 538841) -
                (Math.pow(julianYears, 4) / 65194000);

        // Wrapped to [0, 2π) after conversion; the other fundamental arguments follow the same
        // pattern.
        longitude = wrapToTwoPi(longitude * degreesToRadiansConstant);

        return longitude;
    }

    private double moonMeanElongation(GregorianCalendar calendar) {
        double elongation = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        elongation = 297.8501921 + (445267.1114034 * julianYears) - (0.0018819 * Math.pow(julianYears, 2)) + (Math.pow(julianYears, 3) / 545868) -
                (Math.pow(julianYears, 4) / 113065000);

        elongation = wrapToTwoPi(elongation * degreesToRadiansConstant);

        return elongation;
    }

    private double sunMeanAnomalyWrapped(GregorianCalendar calendar) {
        double anomalyWrapped = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        // Same form as sunMeanAnomaly but with slightly different coefficients and wrapped with
        // wrapToTwoPi, so it always lies in [0, 2π). The moon series use this version.
        anomalyWrapped = 357.5291092 + (35999.0502909 * julianYears) - (0.0001536 * Math.pow(julianYears, 2)) + (Math.pow(julianYears, 2) / 24490000);
        anomalyWrapped = wrapToTwoPi(anomalyWrapped * degreesToRadiansConstant);

        return anomalyWrapped;
    }

    private double moonMeanAnomaly(GregorianCalendar calendar) {
        double anomaly = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        anomaly = 134.9633964 + (477198.8675055 * julianYears) + (0.0087414 * Math.pow(julianYears, 2)) + (Math.pow(julianYears, 3) / 69699) -
                (Math.pow(julianYears, 4) / 14712000);

        anomaly = wrapToTwoPi(anomaly * degreesToRadiansConstant);

        return anomaly;
    }

    private double moonArgumentOfLatitude(GregorianCalendar calendar) {
        double argument = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        argument = 93.272095 + (483202.0175233 * julianYears) - (0.0036539 * Math.pow(julianYears, 2)) - (Math.pow(julianYears, 3) / 3526000) +
                (Math.pow(julianYears, 4) / 863310000);
        argument = wrapToTwoPi(argument * degreesToRadiansConstant);

        return argument;
    }

    private double auxiliaryArgumentA1(GregorianCalendar calendar) {
        double argumentA1 = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        // A1, A2 and A3 are linear in T, in degrees, wrapped to [0, 2π); A1 and A2 feed extra
        // longitude terms and A3 an extra latitude term.
        argumentA1 = wrapToTwoPi((119.75 + (131.849 * julianYears)) * degreesToRadiansConstant);

        return argumentA1;
    }

    private double auxiliaryArgumentA2(GregorianCalendar calendar) {
        double argumentA2 = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        argumentA2 = wrapToTwoPi((53.09 + (479264.290 * julianYears)) * degreesToRadiansConstant);

        return argumentA2;
    }

    private double auxiliaryArgumentA3(GregorianCalendar calendar) {
        double argumentA3 = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        argumentA3 = wrapToTwoPi((313.45 + (481266.484 * julianYears)) * degreesToRadiansConstant);

        return argumentA3;
    }

    private double eccentricityCorrection(GregorianCalendar calendar) {
        double eccentricity = 0.0;
        double julianYears = julianYearsSinceJ2000(calendar);

        // E = 1 − 0.002516T − 0.0000074T². Terms with a single sun anomaly multiple are scaled by
        // E and terms with 2M by E²; at T = 1, E ≈ 0.99748.
        eccentricity = 1 - (0.002516 * julianYears) - (0.0000074 * Math.pow(julianYears, 2));
        return eccentricity;
    }

    /**
     * Returns the sum of the periodic terms for the moon's ecliptic longitude, in millionths
     * of a degree.
     */
    private double moonLongitudeCorrection(GregorianCalendar calendar) {
        double correction = 0.0;

        double meanElongation = moonMeanElongation(calendar);
        double sunMeanAnomaly = sunMeanAnomalyWrapped(calendar);
        double moonMeanAnomaly = moonMeanAnomaly(calendar);
        double argumentOfLatitude = moonArgumentOfLatitude(calendar);
        double eccentricity = eccentricityCorrection(calendar);
        double meanLongitude = moonMeanLongitude(calendar);

        // Component calculations
        double component1 = 6288774 * Math.sin(moonMeanAnomaly);
        // Each term is a coefficient in millionths of a degree times the sine of an integer
        // combination of D, M, M′ and F; the sum is converted to radians in moonEclipticLongitude.
        double component2 = 1274027 * Math.sin((2 * meanElongation) - moonMeanAnomaly);
        double component3 = 658314 * Math.sin(2 * meanElongation);
        double component4 = 213618 * Math.sin(2 * moonMeanAnomaly);
        // Terms involving the sun's anomaly once carry the factor E.
        double component5 = -185116 * eccentricity * Math.sin(sunMeanAnomaly);
        double component6 = -114332 * Math.sin(2 * argumentOfLatitude);
        double component7 = 58793 * Math.sin((2 * meanElongation) - (2 * moonMeanAnomaly));
        double component8 = 57066 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly - moonMeanAnomaly);
        double component9 = 53322 * Math.sin((2 * meanElongation) + moonMeanAnomaly);
        double component10 = 45758 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly);
        double component11 = -40923 * eccentricity * Math.sin(sunMeanAnomaly - moonMeanAnomaly);
        double component12 = -34720 * Math.sin(meanElongation);
        double component13 = -30383 * eccentricity * Math.sin(sunMeanAnomaly + moonMeanAnomaly);
        double component14 = 15327 * Math.sin((2 * meanElongation) - (2 * argumentOfLatitude));
        double component15 = -12528 * Math.sin(moonMeanAnomaly + (2 * argumentOfLatitude));
        double component16 = 10980 * Math.sin(moonMeanAnomaly - (2 * argumentOfLatitude));
        double component17 = 10675 * Math.sin((4 * meanElongation) - moonMeanAnomaly);
        double component18 = 10034 * Math.sin(3 * moonMeanAnomaly);
        double component19 = 8548 * Math.sin((4 * meanElongation) - (2 * moonMeanAnomaly));
        double component20 = -7888 * eccentricity * Math.sin((2 * meanElongation) + sunMeanAnomaly - moonMeanAnomaly);
        double component21 = -6766 * eccentricity * Math.sin((2 * meanElongation) + sunMeanAnomaly);
        double component22 = -5163 * Math.sin(meanElongation - moonMeanAnomaly);
        double component23 = 4987 * eccentricity * Math.sin(meanElongation + sunMeanAnomaly);
        double component24 = 4036 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly + moonMeanAnomaly);
        double component25 = 3994 * Math.sin((2 * meanElongation) + (2 * moonMeanAnomaly));
        double component26 = 3861 * Math.sin(4 * meanElongation);
        double component27 = 3665 * Math.sin((2 * meanElongation) - (3 * moonMeanAnomaly));
        double component28 = -2689 * eccentricity * Math.sin(sunMeanAnomaly - (2 * moonMeanAnomaly));
        double component29 = -2602 * Math.sin((2 * meanElongation) - moonMeanAnomaly + (2 * argumentOfLatitude));
        double component30 = 2390 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly - (2 * moonMeanAnomaly));
        double component31 = -2348 * Math.sin(meanElongation + moonMeanAnomaly);
        // Terms with twice the sun's anomaly carry E².
        double component32 = 2236 * Math.pow(eccentricity, 2) * Math.sin((2 * meanElongation) - (2 * sunMeanAnomaly));
        double component33 = -2120 * eccentricity * Math.sin(sunMeanAnomaly + (2 * moonMeanAnomaly));
        double component34 = -2069 * Math.pow(eccentricity, 2) * Math.sin(2 * sunMeanAnomaly);
        double component35 = 2048 * Math.pow(eccentricity, 2) * Math.sin((2 * meanElongation) - (2 * sunMeanAnomaly) - moonMeanAnomaly);
        double component36 = -1773 * Math.sin((2 * meanElongation) + moonMeanAnomaly - (2 * argumentOfLatitude));
        double component37 = -1595 * Math.sin((2 * meanElongation) + (2 * argumentOfLatitude));
        double component38 = 1215 * eccentricity * Math.sin((4 * meanElongation) - sunMeanAnomaly - moonMeanAnomaly);
        double component39 = -1110 * Math.sin(2 * moonMeanAnomaly + (2 * argumentOfLatitude));
        double component40 = -892 * Math.sin((3 * meanElongation) - moonMeanAnomaly);
        double component41 = -810 * eccentricity * Math.sin((2 * meanElongation) + sunMeanAnomaly + moonMeanAnomaly);
        double component42 = 759 * eccentricity * Math.sin((4 * meanElongation) - sunMeanAnomaly - (2 * moonMeanAnomaly));
        double component43 = -713 * Math.pow(eccentricity, 2) * Math.sin(2 * sunMeanAnomaly - moonMeanAnomaly);
        double component44 = -700 * Math.pow(eccentricity, 2) * Math.sin((2 * meanElongation) + 2 * sunMeanAnomaly - moonMeanAnomaly);
        double component45 = 691 * eccentricity * Math.sin((2 * meanElongation) + sunMeanAnomaly - (2 * moonMeanAnomaly));
        double component46 = 596 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly - (2 * argumentOfLatitude));
        double component47 = 549 * Math.sin((4 * meanElongation) + moonMeanAnomaly);
        double component48 = 537 * Math.sin(4 * moonMeanAnomaly);
        double component49 = 520 * eccentricity * Math.sin((4 * meanElongation) - sunMeanAnomaly);
        double component50 = -487 * Math.sin(meanElongation - (2 * moonMeanAnomaly));
        double component51 = -399 * eccentricity * Math.sin((2 * meanElongation) + sunMeanAnomaly - (2 * argumentOfLatitude));
        double component52 = -381 * Math.sin(2 * moonMeanAnomaly - (2 * argumentOfLatitude));
        double component53 = 351 * eccentricity * Math.sin(meanElongation + sunMeanAnomaly + moonMeanAnomaly);
        double component54 = -340 * Math.sin((3 * meanElongation) - (2 * moonMeanAnomaly));
        double component55 = 330 * Math.sin((4 * meanElongation) - (3 * moonMeanAnomaly));
        double component56 = 327 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly + (2 * moonMeanAnomaly));
        double component57 = -323 * Math.pow(eccentricity, 2) * Math.sin(2 * sunMeanAnomaly + moonMeanAnomaly);
        double component58 = 299 * eccentricity * Math.sin(meanElongation + sunMeanAnomaly - moonMeanAnomaly);
        double component59 = 294 * Math.sin((2 * meanElongation) + 3 * moonMeanAnomaly);
        // Three extra terms outside the D/M/M′/F pattern: one in A1, one in the mean longitude
        // minus F, and one in A2.
        double component60 = 3958 * Math.sin(auxiliaryArgumentA1(calendar));
        double component61 = 1962 * Math.sin(meanLongitude - argumentOfLatitude);
        double component62 = 318 * Math.sin(auxiliaryArgumentA2(calendar));

        // Sum of all 62 terms, still in millionths of a degree.
        correction = component1 + component2 + component3 + component4 + component5 + component6 + component7 + component8 + component9 + component10 + component11 +
                component12 + component13 + component14 + component15 + component16 + component17 + component18 + component19 + component20 +
                component21 + component22 + component23 + component24 + component25 + component26 + component27 + component28 + component29 +
                component30 + component31 + component32 + component33 + component34 + component35 + component36 + component37 + component38 +
                component39 + component40 + component41 + component42 + component43 + component44 + component45 + component46 + component47 +
                component48 + component49 + component50 + component51 + component52 + component53 + component54 + component55 + component56 +
                component57 + component58 + component59 + component60 + component61 + component62;

        return correction;
    }

    private double moonEclipticLongitude(GregorianCalendar calendar) {
        double longitude = 0.0;
        double meanLongitude = moonMeanLongitude(calendar);

        // Divides by one million to get degrees, then converts. For example, a sum of 6288774 adds
        // 6.288774° ≈ 0.1098 rad to the mean longitude; the result is not re-wrapped.
        longitude = meanLongitude + ((moonLongitudeCorrection(calendar) / 1000000) * degreesToRadiansConstant);
        return longitude;
    }

    double apparentMoonLongitude(GregorianCalendar calendar) {
        double longitude = 0.0;

        double[] nutation = nutationPair(calendar);
        double nutationLongitude = nutation[0];
        double nutationObliquity = nutation[1];
        double trueLongitude = moonEclipticLongitude(calendar);

        // Adding the nutation in longitude (index 0 of nutationPair) turns the geometric longitude
        // into the apparent longitude.
        longitude = trueLongitude + nutationLongitude;

        return longitude;
    }

    double moonDistance(GregorianCalendar calendar) {
        double distance = 0.0;

        double meanElongation = moonMeanElongation(calendar);
        double sunMeanAnomaly = sunMeanAnomalyWrapped(calendar);
        double moonMeanAnomaly = moonMeanAnomaly(calendar);
        double argumentOfLatitude = moonArgumentOfLatitude(calendar);
        double eccentricity = eccentricityCorrection(calendar);
        double meanLongitude = moonMeanLongitude(calendar);

        // Component calculations
        double component1 = -20905355 * Math.cos(moonMeanAnomaly);
        // Cosine series for the distance; each coefficient is in meters, and terms with the sun's
        // anomaly carry E or E² as in the longitude series.
        double component2 = -3699111 * Math.cos((2 * meanElongation) - moonMeanAnomaly);
        double component3 = -2955968 * Math.cos(2 * meanElongation);
        double component4 = -569925 * Math.cos(2 * moonMeanAnomaly);
        double component5 = 48888 * eccentricity * Math.cos(sunMeanAnomaly);
        double component6 = -3149 * Math.cos(2 * argumentOfLatitude);
        double component7 = 246158 * Math.cos((2 * meanElongation) - (2 * moonMeanAnomaly));
        double component8 = -152138 * eccentricity * Math.cos((2 * meanElongation) - sunMeanAnomaly - moonMeanAnomaly);
        double component9 = -170733 * Math.cos((2 * meanElongation) + moonMeanAnomaly);
        double component10 = -204586 * eccentricity * Math.cos((2 * meanElongation) - sunMeanAnomaly);
        double component11 = -129620 * eccentricity * Math.cos(sunMeanAnomaly - moonMeanAnomaly);
        double component12 = 108743 * Math.cos(meanElongation);
        double component13 = 104755 * eccentricity * Math.cos(sunMeanAnomaly + moonMeanAnomaly);
        double component14 = 10321 * Math.cos((2 * meanElongation) - (2 * argumentOfLatitude));
        double component15 = 79661 * Math.cos(moonMeanAnomaly - (2 * argumentOfLatitude));
        double component16 = -34782 * Math.cos((4 * meanElongation) - moonMeanAnomaly);
        double component17 = -23210 * Math.cos(3 * moonMeanAnomaly);
        double component18 = -21636 * Math.cos((4 * meanElongation) - (2 * moonMeanAnomaly));
        double component19 = 24208 * eccentricity * Math.cos((2 * meanElongation) + sunMeanAnomaly - moonMeanAnomaly);
        double component20 = 30824 * eccentricity * Math.cos((2 * meanElongation) + sunMeanAnomaly);
        double component21 = -8379 * Math.cos(meanElongation - moonMeanAnomaly);
        double component22 = -16675 * eccentricity * Math.cos(meanElongation + sunMeanAnomaly);
        double component23 = -12831 * eccentricity * Math.cos((2 * meanElongation) - sunMeanAnomaly + moonMeanAnomaly);
        double component24 = -10445 * Math.cos((2 * meanElongation) + (2 * moonMeanAnomaly));
        double component25 = -11650 * Math.cos(4 * meanElongation);
        double component26 = 14403 * Math.cos((2 * meanElongation) - (3 * moonMeanAnomaly));
        double component27 = -7003 * eccentricity * Math.cos(sunMeanAnomaly - (2 * moonMeanAnomaly));
        double component28 = 10056 * eccentricity * Math.cos((2 * meanElongation) - sunMeanAnomaly - (2 * moonMeanAnomaly));
        double component29 = 6322 * Math.cos(meanElongation + moonMeanAnomaly);
        double component30 = -9884 * Math.pow(eccentricity, 2) * Math.cos((2 * meanElongation) - (2 * sunMeanAnomaly));
        double component31 = 5751 * eccentricity * Math.cos(sunMeanAnomaly + (2 * moonMeanAnomaly));
        double component32 = -4950 * Math.pow(eccentricity, 2) * Math.cos((2 * meanElongation) - (2 * sunMeanAnomaly) - moonMeanAnomaly);
        double component33 = 4130 * Math.cos((2 * meanElongation) + moonMeanAnomaly - (2 * argumentOfLatitude));
        double component34 = -3958 * eccentricity * Math.cos((4 * meanElongation) - sunMeanAnomaly - moonMeanAnomaly);
        double component35 = 3258 * Math.cos((3 * meanElongation) - moonMeanAnomaly);
        double component36 = 2616 * eccentricity * Math.cos((2 * meanElongation) + sunMeanAnomaly + moonMeanAnomaly);
        double component37 = -1897 * eccentricity * Math.cos((4 * meanElongation) - sunMeanAnomaly - (2 * moonMeanAnomaly));
        double component38 = -2117 * Math.pow(eccentricity, 2) * Math.cos(2 * sunMeanAnomaly - moonMeanAnomaly);
        double component39 = 2354 * Math.pow(eccentricity, 2) * Math.cos((2 * meanElongation) + 2 * sunMeanAnomaly - moonMeanAnomaly);
        double component40 = -1423 * Math.cos((4 * meanElongation) + moonMeanAnomaly);
        double component41 = -1117 * Math.cos(4 * moonMeanAnomaly);
        double component42 = -1571 * eccentricity * Math.cos((4 * meanElongation) - sunMeanAnomaly);
        double component43 = -1739 * Math.cos(meanElongation - (2 * moonMeanAnomaly));
        double component44 = -4421 * Math.cos(2 * moonMeanAnomaly - (2 * argumentOfLatitude));
        double component45 = 1165 * Math.pow(eccentricity, 2) * Math.cos(2 * sunMeanAnomaly + moonMeanAnomaly);
        double component46 = 8752 * Math.cos((2 * meanElongation) - moonMeanAnomaly - (2 * argumentOfLatitude));

        // The constant 385000560 is the mean distance in meters. With earthRadiusMeters it gives a
        // horizontal parallax of asin(6378137/385000560) ≈ 0.949°.
        distance = component1 + component2 + component3 + component4 + component5 + component6 + component7 + component8 + component9 + component10 +
                component11 + component12 + component13 + component14 + component15 + component16 + component17 + component18 + component19 +
                component20 + component21 + component22 + component23 + component24 + component25 + component26 + component27 + component28 +
                component29 + component30 + component31 + component32 + component33 + component34 + component35 + component36 + component37 +
                component38 + component39 + component40 + component41 + component42 + component43 + component44 + component45 + component46 +
                385000560;

        return distance;
    }

    private double moonEclipticLatitude(GregorianCalendar calendar) {
        double latitude = 0.0;

        double meanElongation = moonMeanElongation(calendar);
        double sunMeanAnomaly = sunMeanAnomalyWrapped(calendar);
        double moonMeanAnomaly = moonMeanAnomaly(calendar);
        double argumentOfLatitude = moonArgumentOfLatitude(calendar);
        double eccentricity = eccentricityCorrection(calendar);
        double meanLongitude = moonMeanLongitude(calendar);
        double auxiliaryArgumentA1 = auxiliaryArgumentA1(calendar);

        // Component calculations
        double component1 = 5128122 * Math.sin(argumentOfLatitude);
        // Sine series in F for the latitude, in millionths of a degree, with E and E² factors as
        // in the longitude series.
        double component2 = 280602 * Math.sin(moonMeanAnomaly + argumentOfLatitude);
        double component3 = 277693 * Math.sin(moonMeanAnomaly - argumentOfLatitude);
        double component4 = 173237 * Math.sin((2 * meanElongation) - argumentOfLatitude);
        double component5 = 55413 * Math.sin((2 * meanElongation) - moonMeanAnomaly + argumentOfLatitude);
        double component6 = 46271 * Math.sin((2 * meanElongation) - moonMeanAnomaly - argumentOfLatitude);
        double component7 = 32573 * Math.sin((2 * meanElongation) + argumentOfLatitude);
        double component8 = 17198 * Math.sin((2 * moonMeanAnomaly) + argumentOfLatitude);
        double component9 = 9266 * Math.sin((2 * meanElongation) + moonMeanAnomaly - argumentOfLatitude);
        double component10 = 8822 * Math.sin((2 * moonMeanAnomaly) - argumentOfLatitude);
        double component11 = 8216 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly - argumentOfLatitude);
        double component12 = 4324 * Math.sin((2 * meanElongation) - (2 * moonMeanAnomaly) - argumentOfLatitude);
        double component13 = 4200 * Math.sin((2 * meanElongation) + moonMeanAnomaly + argumentOfLatitude);
        double component14 = -3359 * eccentricity * Math.sin((2 * meanElongation) + sunMeanAnomaly - argumentOfLatitude);
        double component15 = 2463 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly - moonMeanAnomaly + argumentOfLatitude);
        double component16 = 2211 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly + argumentOfLatitude);
        double component17 = 2065 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly - moonMeanAnomaly - argumentOfLatitude);
        double component18 = -1870 * eccentricity * Math.sin(sunMeanAnomaly - moonMeanAnomaly - argumentOfLatitude);
        double component19 = 1828 * Math.sin((4 * meanElongation) - moonMeanAnomaly - argumentOfLatitude);
        double component20 = -1794 * eccentricity * Math.sin(sunMeanAnomaly + argumentOfLatitude);
        double component21 = -1749 * Math.sin(3 * argumentOfLatitude);
        double component22 = -1565 * eccentricity * Math.sin(sunMeanAnomaly - moonMeanAnomaly + argumentOfLatitude);
        double component23 = -1491 * Math.sin(meanElongation + argumentOfLatitude);
        double component24 = -1475 * eccentricity * Math.sin(sunMeanAnomaly + moonMeanAnomaly + argumentOfLatitude);
        double component25 = -1410 * eccentricity * Math.sin(sunMeanAnomaly + moonMeanAnomaly - argumentOfLatitude);
        double component26 = -1344 * eccentricity * Math.sin(sunMeanAnomaly - argumentOfLatitude);
        double component27 = -1335 * Math.sin(meanElongation - argumentOfLatitude);
        double component28 = 1107 * Math.sin(3 * moonMeanAnomaly + argumentOfLatitude);
        double component29 = 1021 * Math.sin((4 * meanElongation) - argumentOfLatitude);
        double component30 = 833 * Math.sin((4 * meanElongation) - moonMeanAnomaly + argumentOfLatitude);
        double component31 = 777 * Math.sin(moonMeanAnomaly - (3 * argumentOfLatitude));
        double component32 = 671 * Math.sin((4 * meanElongation) - (2 * moonMeanAnomaly) + argumentOfLatitude);
        double component33 = 607 * Math.sin((2 * meanElongation) - (3 * argumentOfLatitude));
        double component34 = 596 * Math.sin((2 * meanElongation) + (2 * moonMeanAnomaly) - argumentOfLatitude);
        double component35 = 491 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly + moonMeanAnomaly - argumentOfLatitude);
        double component36 = -451 * Math.sin((2 * meanElongation) - (2 * moonMeanAnomaly) + argumentOfLatitude);
        double component37 = 439 * Math.sin((3 * moonMeanAnomaly) - argumentOfLatitude);
        double component38 = 422 * Math.sin((2 * meanElongation) + (2 * moonMeanAnomaly) + argumentOfLatitude);
        double component39 = 421 * Math.sin((2 * meanElongation) - (3 * moonMeanAnomaly) - argumentOfLatitude);
        double component40 = -366 * eccentricity * Math.sin((2 * meanElongation) + sunMeanAnomaly - moonMeanAnomaly + argumentOfLatitude);
        double component41 = -351 * eccentricity * Math.sin((2 * meanElongation) + sunMeanAnomaly + argumentOfLatitude);
        double component42 = 331 * Math.sin((4 * meanElongation) + argumentOfLatitude);
        double component43 = 315 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly + moonMeanAnomaly + argumentOfLatitude);
        double component44 = 302 * Math.pow(eccentricity, 2) * Math.sin((2 * meanElongation) - (2 * sunMeanAnomaly) - argumentOfLatitude);
        double component45 = -283 * Math.sin(moonMeanAnomaly + (3 * argumentOfLatitude));
        double component46 = -229 * eccentricity * Math.sin((2 * meanElongation) + sunMeanAnomaly + moonMeanAnomaly - argumentOfLatitude);
        double component47 = 223 * eccentricity * Math.sin(meanElongation + sunMeanAnomaly - argumentOfLatitude);
        double component48 = 223 * eccentricity * Math.sin(meanElongation + sunMeanAnomaly + argumentOfLatitude);
        double component49 = -220 * eccentricity * Math.sin(sunMeanAnomaly - (2 * moonMeanAnomaly) - argumentOfLatitude);
        double component50 = -220 * eccentricity * Math.sin((2 * meanElongation) + sunMeanAnomaly - moonMeanAnomaly - argumentOfLatitude);
        double component51 = -185 * Math.sin(meanElongation + moonMeanAnomaly + argumentOfLatitude);
        double component52 = 181 * eccentricity * Math.sin((2 * meanElongation) - sunMeanAnomaly - (2 * moonMeanAnomaly) - argumentOfLatitude);
        double component53 = -177 * eccentricity * Math.sin(sunMeanAnomaly + (2 * moonMeanAnomaly) + argumentOfLatitude);
        double component54 = 176 * Math.sin((4 * meanElongation) - (2 * moonMeanAnomaly) - argumentOfLatitude);
        double component55 = 166 * eccentricity * Math.sin((4 * meanElongation) - sunMeanAnomaly - moonMeanAnomaly - argumentOfLatitude);
        double component56 = -164 * Math.sin(meanElongation + moonMeanAnomaly - argumentOfLatitude);
        double component57 = 132 * Math.sin((4 * meanElongation) + moonMeanAnomaly - argumentOfLatitude);
        double component58 = -119 * Math.sin(meanElongation - moonMeanAnomaly - argumentOfLatitude);
        double component59 = 115 * eccentricity * Math.sin((4 * meanElongation) - sunMeanAnomaly - argumentOfLatitude);
        double component60 = 107 * Math.pow(eccentricity, 2) * Math.sin((2 * meanElongation) - (2 * sunMeanAnomaly) + argumentOfLatitude);

        // Additional terms
        double abscomponent0 = -2235 * Math.sin(meanLongitude);
        // The six extra terms use the mean longitude, A1 and A3 rather than the D/M/M′/F pattern.
        double abscomponent1 = 382 * Math.sin(auxiliaryArgumentA3(calendar));
        double abscomponent2 = 175 * Math.sin(auxiliaryArgumentA1 - argumentOfLatitude);
        double abscomponent3 = 175 * Math.sin(auxiliaryArgumentA1 + argumentOfLatitude);
        double abscomponent4 = 127 * Math.sin(meanLongitude - moonMeanAnomaly);
        double abscomponent5 = -115 * Math.sin(meanLongitude + moonMeanAnomaly);

        // Sum of the 60 series terms and the 6 extra terms.
        latitude = component1 + component2 + component3 + component4 + component5 + component6 + component7 + component8 + component9 + component10 +
                component11 + component12 + component13 + component14 + component15 + component16 + component17 + component18 + component19 +
                component20 + component21 + component22 + component23 + component24 + component25 + component26 + component27 + component28 +
                component29 + component30 + component31 + component32 + component33 + component34 + component35 + component36 + component37 +
                component38 + component39 + component40 + component41 + component42 + component43 + component44 + component45 + component46 +
                component47 + component48 + component49 + component50 + component51 + component52 + component53 + component54 + component55 +
                component56 + component57 + component58 + component59 + component60 + abscomponent0 + abscomponent1 + abscomponent2 + abscomponent3 +
                abscomponent4 + abscomponent5;

        // Millionths of a degree to radians
        latitude = (latitude / 1000000) * degreesToRadiansConstant;

        return latitude;
    }

    double[] moonEquatorialCoordinates(GregorianCalendar calendar) {
        double[] equatorialCoordinates = new double[2];

        double obliquity = trueObliquity(calendar);
        double longitude = apparentMoonLongitude(calendar);
        double latitude = moonEclipticLatitude(calendar);
        double rightAscension = 0.0;
        double declination = 0.0;

        // Ecliptic to equatorial through the true obliquity ε. Example: λ = 90°, β = 0 gives
        // atan2(cos ε, 0) = 90° right ascension.
        rightAscension = Math.atan2(((Math.sin(longitude) * Math.cos(obliquity)) - (Math.tan(latitude) * Math.sin(obliquity))), Math.cos(longitude));

        // For the same λ = 90° and β = 0, the declination is asin(sin ε) = ε, about 23.44°.
        declination = Math.asin((Math.sin(latitude) * Math.cos(obliquity)) + (Math.cos(latitude) * Math.sin(obliquity) * Math.sin(longitude)));

        equatorialCoordinates[0] = rightAscension;
        equatorialCoordinates[1] = declination;

        return equatorialCoordinates;
    }

    /**
     * Returns a value for the horizontal position (pair of values) using the specified
     * latitude, longitude and calendar.
     */
    private double[] moonHorizontalPosition(GregorianCalendar calendar, double latitude, double longitude, double temperature, double pressure) {
        double[] horizontalPositionPair = new double[2];
        // Right ascension and declination (true obliquity, apparent longitude) are projected to
        // the horizon with the moon's distance, so parallax and refraction apply.
        double[] equatorialCoordinates = moonEquatorialCoordinates(calendar);

        horizontalPositionPair = equatorialToApparentHorizontal(calendar, equatorialCoordinates[0], equatorialCoordinates[1], latitude, longitude,
                moonDistance(calendar), temperature, pressure);

        return horizontalPositionPair;
    }

    /**
     * Returns the horizontal parallax at the specified altitude in the sky.
     */
    private double horizontalParallaxAtAltitude(double distance, double altitude) {
        double horizontalParallaxAtAltitude = 0.0;

        // sin(asin(x)) is x, so this is asin((R/d)·cos h). Example: at h = 0 and d = 385000560 m
        // it is about 0.949°; at h = 60° it is about 0.475°.
        horizontalParallaxAtAltitude = Math.asin(Math.sin(Math.asin(earthRadiusMeters / distance)) * Math.cos(altitude));
        return horizontalParallaxAtAltitude;
    }

    /**
     * Pass this method a calendar and latitude/longitude and it will return a pair of values
     * in degrees representing the moon's azimuth and altitude, or -1, -1 when a coordinate is -1.
     */
    public double[] getMoonAzimuthAltitude(GregorianCalendar calendar, LatLng liveCoordinates) {
        // A coordinate of exactly −1 in either field is treated as "no location" and returns the
        // pair {−1, −1}; the test compares degrees directly, so a real latitude or longitude of
        // −1° also gets this result.
        if ((liveCoordinates.latitude!=-1) && (liveCoordinates.longitude!=-1)) {

            double[] returnAzimuthAltitudePair = new double[2];

            // Convert the local date to UTC: the same instant in a new UTC calendar (the caller's is
            // left as it is), so the zone's offset and daylight saving at that instant drop out
            GregorianCalendar UTCCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            // Copies the instant into a new calendar so that field reads in
            // calendarToJulianSeconds see UTC. The ΔT estimate on the next step reads year and
            // month from the caller's calendar and zone.
            UTCCalendar.setTimeInMillis(calendar.getTimeInMillis());

            // Estimate the difference in seconds between the Universal time, the time computers
            // use, and dynamic time, the observations we would make of a celestial body.
            deltaTSeconds = estimateDeltaT(calendar);

            // Converting to radians, with the longitude negated
            double GpsLatitude = liveCoordinates.latitude * degreesToRadiansConstant;
            // deltaTSeconds now holds the estimate, and every Julian-time conversion below adds
            // it. Longitude is negated because localHourAngle needs it positive to the west.
            double GpsLongitude = liveCoordinates.longitude * -1 * degreesToRadiansConstant;

            // Gets an array containing the moon's azimuth and altitude in radians
            double[] AzimuthAltitude = moonHorizontalPosition(UTCCalendar, GpsLatitude, GpsLongitude, liveCoordinates.latitude, liveCoordinates.longitude * -1);

            // Index 0 is the south-based azimuth and index 1 the apparent altitude, both in
            // radians.
            double aa = AzimuthAltitude[0];
            double ss = AzimuthAltitude[1];

            // Radians to degrees.
            aa *= degreesPerRadian;
            ss *= degreesPerRadian;

            // Adding 180° turns the south-based azimuth into a north-based one in roughly 0..360.
            // For example, 0 (due south) becomes 180, and −180 becomes 0 (north).
            returnAzimuthAltitudePair[0] = aa + 180;
            returnAzimuthAltitudePair[1] = ss;

            return returnAzimuthAltitudePair;
        } else {
            // Fresh sentinel array for the unset-location case; no position is computed and
            // deltaTSeconds is left unchanged.
            return new double[] {-1, -1};
        }
    }
}
