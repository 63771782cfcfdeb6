/*
 * Shows the splash layout while background work runs. Once the activity exists, it gets the city
 * database and attaches the task holders and dialogs, found by tag, back to the database or its
 * updater, so that work which outlived a recreation reports again. If the data is already ready,
 * the main screen opens at once. Pause and resume toggle the cache's suspended flag, and resume
 * also moves on to the main screen or restarts the language-pack check.
 */
package com.jalmezo.towngamehelper.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.types.CityFilter;

/**
 * Splash screen shown while background tasks run.
 */
public final class SplashFragment extends Fragment {
    CityDatabase dataCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    /**
     * Called once the activity is created: reattaches the task listeners of the splash screen and opens the main
     * screen if the data is ready.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        android.support.v4.app.FragmentManager fm = getFragmentManager();
        // The filter here is built from the activity context rather than from intent extras.
        dataCache = CityDatabase.getInstance(getActivity(), fm, new CityFilter(getActivity()));
        TaskProgressFragment.update("TaskHolderRetainedFragmentForSplashScreen", fm, dataCache, this);
        // These calls use the cache's own fragmentManager and currentContext; the two "update"
        // calls for download tasks bind to the updater rather than the cache.
        ProgressDialogFragment.update("EFAT", dataCache.fragmentManager, dataCache.currentContext, dataCache);
        ProgressDialogFragment.update("CHDT", dataCache.fragmentManager, dataCache.currentContext, dataCache);
        ContextDialog.refreshDialog("PPQT", dataCache.fragmentManager, dataCache.currentContext, dataCache);
        ProgressDialogFragment.update("PDIPT", dataCache.fragmentManager, dataCache.currentContext, dataCache.getUpdater());
        ContextDialog.refreshDialog("QADLLD", dataCache.fragmentManager, dataCache.currentContext, dataCache);
        ProgressDialogFragment.update("DLLPT", dataCache.fragmentManager, dataCache.currentContext, dataCache.getUpdater());

        // The two updater task holders get the fragment tagged "FragmentSplash" as their listener
        // only if that fragment exists.
        Fragment splashInheritor = dataCache.fragmentManager.findFragmentByTag("FragmentSplash");
        if (splashInheritor != null) {
            // restore listeners on existing task
            TaskProgressFragment.update("DLLPTTaskHolderRetainedFragmentForSplashScreen", dataCache.fragmentManager, dataCache.getUpdater(), splashInheritor);
            TaskProgressFragment.update("PDIPTTaskHolderRetainedFragmentForSplashScreen", dataCache.fragmentManager, dataCache.getUpdater(), splashInheritor);
        }

        if (dataCache.isDataReady()) {
            dataCache.openMain();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // dataCache is still null if onActivityCreated has not run, hence the guard.
        if (dataCache != null) {
            // The flag is set after the base pause and read back in onResume().
            dataCache.suspended = true;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (dataCache != null) {
            // If the data became ready while paused, go straight to the main screen; otherwise
            // clear suspended and repeat the language-pack check only while a run is in progress.
            if (dataCache.isDataReady()) {
                dataCache.openMain();
            } else {
                dataCache.suspended = false;
                if (dataCache.running) {
                    dataCache.checkLanguagePacks();
                }
            }
        }
    }
}
