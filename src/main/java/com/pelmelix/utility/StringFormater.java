/*
 * Turns whole numbers of hours, minutes or seconds into localized SpannableStrings whose unit text
 * is drawn smaller than the digits. Each public getter picks three string resources, one for both
 * values, one for the first value alone and one for the second alone, and passes them to
 * getFormattedTimeString. That method chooses a format by which values are positive and fills it
 * in. It then finds the unit text by splitting the raw format around its placeholders and sets
 * RelativeSizeSpans over it.
 */
package com.pelmelix.utility;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.pelmelix.m2catalystutilities.R;

/**
 * Utility class that determines the best formatted string to display given the
 * situation.
 */
public class StringFormater {
    /**
     * Size factor for unit text relative to the digits; 0.75 unless the float constructor supplies
     * another, and 1 leaves units at full size.
     */
    float scale = 0.75f;

    public StringFormater(){}

    public StringFormater(float scaleRatio) {
        scale = scaleRatio;
    }

    /**
     * Returns string that consists of integers and units of time as appropriate.
     * TODO: perform unit test
     * @return A formatted string of minutes and seconds. If only one of the values is
     * greater than zero, only that unit is shown; if neither is, the loading text is returned.
     */
    public SpannableString getFormattedTimeStringMinSec(Context context, int minutes, int seconds) {
        int bothFormatID   = R.string.mu_min_sec;
        int minOnlyFormat  = R.string.mu_min;
        int secOnlyFormat  = R.string.mu_sec;

        return getFormattedTimeString(context, bothFormatID, minOnlyFormat, secOnlyFormat, minutes, seconds, true);
    }

    public SpannableString getFormattedTimeStringMinSecShort(Context context, int minutes, int seconds) {
        int bothFormatID = R.string.mu_m_s;
        int minOnlyFormat = R.string.mu_m;
        int secOnlyFormat = R.string.mu_s;

        return getFormattedTimeString(context, bothFormatID, minOnlyFormat, secOnlyFormat, minutes, seconds, true);
    }

    public SpannableString getFormattedTimeStringHourMin(Context context, int hours, int minutes) {
        int bothFormatID = R.string.mu_hour_min_short;
        int hourOnlyFormat = R.string.mu_hour;
        int minOnlyFormat = R.string.mu_m;

        return getFormattedTimeString(context, bothFormatID, hourOnlyFormat, minOnlyFormat, hours, minutes, true);
    }

    /**
     * Passes false, so the result carries the formatted text with no size spans at all.
     */
    public SpannableString getFormattedTimeStringHourMinAllCaps(Context context, int hours, int minutes) {
        int bothFormatID = R.string.mu_hour_min_short_all_caps;
        int hourOnlyFormat = R.string.mu_hour_all_caps;
        int minOnlyFormat = R.string.mu_m_all_caps;

        return getFormattedTimeString(context, bothFormatID, hourOnlyFormat, minOnlyFormat, hours, minutes, false);
    }

    // Uses the plus-prefixed formats
    public SpannableString getFormattedTimeStringPlusHourMin(Context context, int hours, int minutes) {
        int bothFormatID = R.string.mu_plus_hour_min_short;
        int hourOnlyFormat = R.string.mu_plus_hour;
        int minOnlyFormat = R.string.mu_plus_min;

        SpannableString formattedString = getFormattedTimeString(context, bothFormatID, hourOnlyFormat, minOnlyFormat,
                hours, minutes, true);

        // Scale the leading plus sign like the units
        if (hours > 0 || minutes > 0) {
            // Only index 0, the first character, is shrunk; the guard matches the formatting
            // branches, since with both values zero or negative the loading text is returned
            // instead of a plus format.
            formattedString.setSpan(new RelativeSizeSpan(scale), 0, 1, 0);
        }

        return formattedString;
    }


    public SpannableString getFormattedTimeStringHrMin(Context context, int hours, int minutes) {
        int bothFormatID = R.string.mu_hour_min_short;
        int hrOnlyFormat = R.string.mu_hr;
        int minOnlyFormat = R.string.mu_min;

        return getFormattedTimeString(context, bothFormatID, hrOnlyFormat, minOnlyFormat, hours, minutes, true);
    }

    /**
     * Zero and negative values count as absent, so 0 hours and 5 minutes uses secondFormat alone.
     * Numbers are passed as strings, so every resource must use string placeholders; a %d
     * placeholder would make String.format throw.
     */
    public SpannableString getFormattedTimeString(Context context, int bothFormatID, int firstFormat,
                                                  int secondFormat, int firstValue, int secondValue, boolean fullFormatHasUnits) {
        Resources resources = context.getResources();

        if (firstValue > 0 && secondValue > 0) {
            String strResultTmp = String.format(
                    resources.getString(bothFormatID),
                    Integer.toString(firstValue),
                    Integer.toString(secondValue));

            SpannableString strResult = new SpannableString(strResultTmp);

            if (fullFormatHasUnits) {
                String unitsOnlyTmpFormat = resources.getString(bothFormatID);
                // Splitting on positional placeholders leaves the literal text between them; for a
                // format like "%1$s min %2$s sec" the parts are "", " min " and " sec", since a
                // match at the start yields an empty first part.
                String[] separatedFormat = unitsOnlyTmpFormat.split("\\%\\d\\$s");
                // Tracing 5 and 30 through that format gives "5 min 30 sec", where firstUnitStart
                // is 1 and firstUnitEnd is 1 + 5 - 1 = 5.
                int firstUnitStart = strResultTmp.indexOf(separatedFormat[1]);
                // The end is the position of the last character of the first unit text, counted
                // from where that text starts in the result.
                int firstUnitEnd = firstUnitStart + separatedFormat[1].length() - 1;

                // TODO: cache this
                if (separatedFormat.length > 2) {
                    // Continuing the trace, " sec" is found at 8, giving spans 0-1 at full size,
                    // 1-5 scaled, 5-8 at full size and 8-12 scaled. With no third part, no spans
                    // are set and the plain text is returned.
                    int secondUnitStart = strResultTmp.indexOf(separatedFormat[2]);
                    strResult.setSpan(new RelativeSizeSpan(1.0f), 0, firstUnitStart, 0);
                    strResult.setSpan(new RelativeSizeSpan(scale), firstUnitStart, firstUnitEnd, 0);
                    strResult.setSpan(new RelativeSizeSpan(1.0f), firstUnitEnd, secondUnitStart, 0);
                    strResult.setSpan(new RelativeSizeSpan(scale), secondUnitStart, strResult.length(), 0);
                }
            }
            return strResult;
        } else if (firstValue > 0) {
            String strResultTmp = String.format(
                    resources.getString(firstFormat),
                    Integer.toString(firstValue));

            SpannableString strResult = new SpannableString(strResultTmp);
            if (fullFormatHasUnits) {
                String unitsOnlyTmpFormat = resources.getString(firstFormat);
                // Single-value formats are split on the plain %s placeholder; for "%s h" filled
                // with 3 the unit " h" starts at 1 and is scaled to the end. A positional
                // placeholder leaves one part, so the guard below skips styling.
                String[] separatedFormat = unitsOnlyTmpFormat.split("\\%s");
                if (separatedFormat.length > 1) {
                    // TODO: cache this
                    int firstUnitStart = strResultTmp.indexOf(separatedFormat[1]);
                    strResult.setSpan(new RelativeSizeSpan(1.0f), 0, firstUnitStart, 0);
                    strResult.setSpan(new RelativeSizeSpan(scale), firstUnitStart, strResult.length(), 0);
                }
            }

            return strResult;
        } else if (secondValue > 0) {
            String strResultTmp = String.format(
                    resources.getString(secondFormat),
                    Integer.toString(secondValue));

            SpannableString strResult = new SpannableString(strResultTmp);
            if (fullFormatHasUnits) {
                String unitsOnlyTmpFormat = resources.getString(secondFormat);
                String[] separatedFormat = unitsOnlyTmpFormat.split("\\%s");

                // separatedFormat[1] is read without a length check here, so the second-value
                // format needs text after its %s when units are styled.
                int firstUnitStart = strResultTmp.indexOf(separatedFormat[1]);
                strResult.setSpan(new RelativeSizeSpan(1.0f), 0, firstUnitStart, 0);
                strResult.setSpan(new RelativeSizeSpan(scale), firstUnitStart, strResult.length(), 0);
            }

            return strResult;
        }

        // Reached when neither value is above zero, negative inputs included; the loading text
        // gets no spans.
        String strResultTmp = resources.getString(R.string.mu_loading);
        SpannableString strResult = new SpannableString(strResultTmp);
        return strResult;
    }

    /**
     * Fills a single-value format with 0 to show an empty time in the same style; the same %s
     * split applies, so the format needs text after its placeholder when fullFormatHasUnits is
     * true.
     */
    public SpannableString getEmptyTimeString(Context context, int minOnlyFormat, boolean fullFormatHasUnits) {
        int timeValue = 0;

        Resources resources = context.getResources();
        String strResultTmp = String.format(
                resources.getString(minOnlyFormat),
                Integer.toString(timeValue));

        SpannableString strResult = new SpannableString(strResultTmp);
        if (fullFormatHasUnits) {
            String unitsOnlyTmpFormat = resources.getString(minOnlyFormat);
            String[] separatedFormat = unitsOnlyTmpFormat.split("\\%s");

            int firstUnitStart = strResultTmp.indexOf(separatedFormat[1]);
            strResult.setSpan(new RelativeSizeSpan(1.0f), 0, firstUnitStart, 0);
            strResult.setSpan(new RelativeSizeSpan(scale), firstUnitStart, strResult.length(), 0);
        }

        return strResult;
    }
}
