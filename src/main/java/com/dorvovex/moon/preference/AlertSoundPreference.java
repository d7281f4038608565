/*
 * Ringtone preference whose choice is set from a URI string through setValue. setValue shows the
 * ringtone's title as the summary, or a no-sound text when the string is empty or cannot be
 * resolved to a ringtone.
 */
package com.dorvovex.moon.preference;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import com.dorvovex.moon.free.R;

public class AlertSoundPreference extends RingtonePreference {
    private final Context context;
    private Uri sound;

    public AlertSoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * RingtonePreference calls this to preselect the current sound in the picker. It returns the
     * URI last accepted by setValue, or null.
     */
    @Override
    protected Uri onRestoreRingtone() {
        return sound;
    }

    public void setValue(String soundStr) {
        if (soundStr == null || soundStr.equals("")) {
            sound = null;
            setSummary(context.getString(R.string.settings_alert_no_sound));
            return;
        }
        sound = Uri.parse(soundStr);
        Ringtone r = RingtoneManager.getRingtone(context, sound);
        // getRingtone returns null when the URI cannot be resolved. Clearing sound keeps the
        // picker from preselecting it.
        if (r == null) {
            // could not find ringtone
            sound = null;
            setSummary(context.getString(R.string.settings_alert_no_sound));
        } else {
            setSummary(r.getTitle(context));
        }
    }

}
