/*
 * Sets up the shared state of the city and country info screens: the info type, the language
 * filter, the database cache and the banner helper. onCreate reads the info type from the hosting
 * activity's intent extras and picks a CityFilter in a fixed order: a saved filter string, then
 * values derived from the extras, then the stored game state. The cache is built with that filter.
 * On each resume the filter is written back into the cache's settings, and the banner helper is
 * paused and resumed with the fragment.
 */
package com.jalmezo.towngamehelper.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.Language;

/**
 * Presents base information bindings for typical city or country info fragments.
 */
public class BaseInfoFragment extends Fragment {
    /**
     * Indicates type of info, read from the "INFO_TYPE" extra.
     */
    protected int infoType;

    /**
     * Language settings for info to be displayed.
     */
    protected CityFilter filter;

    /**
     * {@link Fragment}'s data cache for use in extending in-heritage {@link Fragment}s with data access API.
     */
    protected CityDatabase dataCache;

    /**
     * {@link BannerAdHelper} bound to this {@link Fragment}'s view, paused and resumed with it.
     */
    protected BannerAdHelper viewBinder;

    protected boolean initialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras come from the activity's intent, not from fragment arguments; a missing INFO_TYPE
        // reads as 0.
        Bundle argsBundle = getActivity().getIntent().getExtras();
        if (argsBundle != null) {
            infoType = argsBundle.getInt("INFO_TYPE");
        }

        String language = null;
        if (savedInstanceState != null) {
            language = savedInstanceState.getString("SavedFilter");
        }
        // A saved filter string wins over everything derived from the extras.
        if (language != null) {
            filter = CityFilter.parse(language);
        } else
            if (argsBundle != null) {
                int countryCode = argsBundle.getInt("CBCI");
                // Info type 1 gets a plain native-language filter even when CBCI is set.
                if (infoType == 1) {
                    filter = new CityFilter(Language.fromContext(getActivity()));
                } else {
                    Language nativeLanguage = Language.fromContext(getActivity());
                    // A nonzero CBCI narrows the filter to that country, e.g. CBCI 42 sets country
                    // code "42".
                    if (countryCode != 0) {
                        filter = new CityFilter(nativeLanguage);
                        filter.setCountryCode(String.valueOf(countryCode));
                    } else {
                        if (infoType == 0
                                || infoType == 1
                                || infoType == 3) {
                            filter = new CityFilter(nativeLanguage);
                        } else {
                            // Other info types with no country code reuse the filter stored under
                            // "AKLAC".
                            filter = AppSettings.loadGameState("AKLAC", getActivity());
                        }
                    }
                }
            } else {
                filter = AppSettings.loadGameState("AKLAC", getActivity());
            }
        dataCache = CityDatabase.getInstance(getActivity(), getFragmentManager(), filter);

        initialized = false;
    }

    @Override
    public final void onPause() {
        if (viewBinder != null) {
            viewBinder.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts this fragment's filter back into the cache's settings each time it returns to the
        // foreground.
        dataCache.settings = filter;
        if (viewBinder != null) {
            viewBinder.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
