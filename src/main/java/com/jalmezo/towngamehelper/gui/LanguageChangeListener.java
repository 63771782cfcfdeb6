/*
 * Restarts the preference activity when the language preference changes: it finishes the activity,
 * starts it again with the same intent without a transition animation, and returns true so the new
 * value is stored.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Intent;
import android.preference.Preference;

final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
    final ActivityPreference activity;

    LanguageChangeListener(ActivityPreference preference) {
        activity = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        final Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);

        return true;
    }
}
