/*
 * Preference screen built from R.xml.preferences that opens the language-download and
 * user-settings screens. It offers a remove-ad entry that starts a purchase through the
 * application helper, and it refills the language list from LanguageDatabase on each resume.
 * Purchase results come back through onActivityResult to the same helper, and start and stop are
 * reported to TGHApplication.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.db.LanguageDatabase;

@SuppressWarnings("deprecation")
public class ActivityPreference extends PreferenceActivity{

    @Override
    protected void onStart() {
        super.onStart();
        TGHApplication.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TGHApplication.reportActivityStop();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences);

		final Preference   downloadLanguages  = findPreference("download_lang");
		final Preference   usersSettings  = findPreference("users_settings");
		final Preference   adSettings  = (Preference) findPreference("remove_ad");
		downloadLanguages.setIntent( new Intent ( getApplicationContext(),
				ActivityDownloadLanguages.class ));
		usersSettings.setIntent( new Intent ( getApplicationContext(),
				ActivityUsersSettings.class ));

        // When isAdShown is true the remove_ad entry is dropped; otherwise clicking it starts the
        // purchase, and returning true marks the click as handled.
        if (AppSettings.isAdShown(this)) {
            getPreferenceScreen().removePreference(adSettings);
        } else {
            adSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    TGHApplication.getHelper().launchPurchase(ActivityPreference.this);
                    return true;
                }
            });
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pass on the activity result to the helper for handling
        if (!TGHApplication.getHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Checked again on every resume; the null check covers the case where onCreate has already
        // removed the entry.
        if (AppSettings.isAdShown(this)) {
            final Preference removeAd  = findPreference("remove_ad");
            if (removeAd != null) {
                getPreferenceScreen().removePreference(removeAd);
            }
        }

        // Entries and entry values are read fresh on each resume and are paired by index in the
        // ListPreference; the database is closed once both arrays are read.
        LanguageDatabase ldb = new LanguageDatabase(this);
        final ListPreference  languageList  = (ListPreference) findPreference("pre_language");
        languageList.setEntries(ldb.getLanguageNames());
        languageList.setEntryValues(ldb.getLanguageCodes());
        ldb.close();

        languageList.setOnPreferenceChangeListener(new LanguageChangeListener(this));
    }
}
