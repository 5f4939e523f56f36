/*
 * Stores one flag in the private integrity_prefs preferences file. isChecked reads it and returns
 * false when it was never written; markChecked sets it to true asynchronously through apply.
 */
package app.quiz;

import android.content.Context;

public abstract class IntegrityPrefs {

    private static final String PREFS_NAME = "integrity_prefs";
    private static final String KEY_CHECKED = "integrity_checked";

    public static boolean isChecked(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_CHECKED, false);
    }

    public static void markChecked(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_CHECKED, true).apply();
    }

}
