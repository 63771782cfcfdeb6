/*
 * Keeps the app's state in a private shared-preferences file named "GO", and the chosen language
 * in the default shared preferences. It holds boolean flags, an upgrade marker and serialized game
 * state stored under a key the caller names. Each reader falls back to a default when the
 * preferences object is null or the key is absent, and each writer commits synchronously. Game
 * state goes through CityFilter.serialize on save and CityFilter.parse on load, and a separate
 * "_LGSS" flag per game name records whether that state counts as saved. The class also checks
 * network connectivity and can warn the user with a toast.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.Language;

/**
 * Application-related settings, kept in shared preferences.
 * Also holds the public key used by the licensing routine, split into parts.
 */
public final class AppSettings {

    public static String licenseKeyFirst = "LICENSE_KEY_PART_1_PLACEHOLDER";
    public static String licenseKeySecond = "LICENSE_KEY_PART_2_PLACEHOLDER";
    public static String licenseKeyThird = "LICENSE_KEY_PART_3_PLACEHOLDER";
    public static int settingsRequestCode = 22;
    public static int settingsResultCode = 99;

    /**
     * True only when the key holds a non-empty string in the "GO" file, so a key stored as an
     * empty string counts as absent.
     */
    public static boolean hasPref(final String nameTag, final Context context) {
        boolean rc = false;
        SharedPreferences appSettings = context.getSharedPreferences("GO", 0);
        if (appSettings != null) {
            String nameValue = appSettings.getString(nameTag, "");
            rc = nameValue != null && nameValue.length() != 0;
        }
        return rc;
    }

    public static boolean isAdShown(final Context context) {
        return getBooleanPref("ADST", context, false);
    }

    public static void setAdShown(final Context context) {
        putBooleanPref("ADST", true, context);
    }

    /**
     * Has three outcomes: a null preferences object gives a CityFilter built with no language, a
     * stored non-empty string is parsed, and anything else gives a fresh filter in the device
     * language from Language.fromContext.
     */
    public static CityFilter loadGameState(final String gameStateFileName, final Context context) {
        SharedPreferences appState = context.getSharedPreferences("GO", 0);
        if (appState == null) {
            return new CityFilter();
        }

        String stateValue = appState.getString(gameStateFileName, "");
        boolean rc = stateValue != null && stateValue.length() != 0;
        if (rc) {
            return CityFilter.parse(stateValue);
        }
        return new CityFilter(Language.fromContext(context));
    }

    /**
     * Writes under the same key that loadGameState reads, and commit blocks until the write is
     * done. It does not touch the "_LGSS" flag, which callers set on their own through
     * setGameStateSaved.
     */
    public static void saveGameState(final CityFilter state, final String gameStateFileName, final Context context) {
        SharedPreferences appSettings = context.getSharedPreferences("GO", 0);
        if (appSettings != null) {
            final SharedPreferences.Editor editor = appSettings.edit();
            final String serialized = state.serialize();
            editor.putString(gameStateFileName, serialized);
            editor.commit();
        }
    }

    public static boolean isGameStateSaved(String gameStateFileName, final Context context) {
        // The suffix keeps the flag in a key apart from the serialized state, so "game1" reads the
        // flag from "game1_LGSS". The default is true, so a name that was never flagged counts as
        // saved.
        gameStateFileName += "_LGSS";
        return getBooleanPref(gameStateFileName, context, true);
    }

    public static void setGameStateSaved(final boolean saved, String gameStateFileName, final Context context) {
        gameStateFileName += "_LGSS";
        putBooleanPref(gameStateFileName, saved, context);
    }

    /**
     * Reads the default preferences, not the "GO" file. It returns "" when no language was ever
     * set and null only when the preferences object is null.
     */
    public static String getLanguage(final Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings == null ? null : settings.getString("pre_language", "");
    }

    public static void setDefaultLanguage(final Context context) {
        setLanguage(Language.ENGLISH, context);
    }

    public static void setLanguage(final Language language, final Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            // Stores the language's code under "pre_language", the key getLanguage reads.
            editor.putString("pre_language", language.code);
            editor.commit();
        }
    }

    /**
     * @return whether a network connection is available or being established
     */
    public static boolean isNetworkAvailable(final Context context) {
        boolean rc = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            rc = ni != null && ni.isConnectedOrConnecting();
        }
        return rc;
    }

    /**
     * Returns the same result as isNetworkAvailable and adds a short no-internet toast only when
     * that result is false.
     */
    public static boolean checkInternetConnection(final Context context) {
        boolean rc = isNetworkAvailable(context);
        if (!rc) {
            Toast toast = Toast.makeText(context, R.string.warning_no_internet, Toast.LENGTH_SHORT);
            toast.show();
        }
        return rc;
    }

    public static void setNewGameFlag(final Context context) {
        putBooleanPref("NG", true, context);
    }

    /**
     * A one-shot read: after setNewGameFlag it returns true once and resets the flag, so later
     * calls return false until the flag is set again.
     */
    public static boolean consumeNewGameFlag(final Context context) {
        final boolean rc = getBooleanPref("NG", context, false);
        if (rc) {
            putBooleanPref("NG", false, context);
        }
        return rc;
    }

    /**
     * Shared by every boolean flag in the "GO" file; it returns the caller's default when the
     * preferences object is null or the key is absent.
     */
    private static boolean getBooleanPref(final String tag, final Context context, final boolean defaultValue) {
        boolean resultValue = defaultValue;
        SharedPreferences settings = context.getSharedPreferences("GO", 0);
        if (settings != null) {
            resultValue = settings.getBoolean(tag, defaultValue);
        }
        return resultValue;
    }

    private static void putBooleanPref(final String tag, final boolean value, final Context context) {
        SharedPreferences settings = context.getSharedPreferences("GO", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(tag, value);
            editor.commit();
        }
    }

    /**
     * Gives 0 until markUpgradeDone writes 1, and these are the only two values this class
     * produces.
     */
    public static int getUpgradeVersion(final Context context) {
        SharedPreferences settings = context.getSharedPreferences("GO", 0);
        return settings != null ? settings.getInt("UPGRADE_VERSION", 0) : 0;
    }

    public static void markUpgradeDone(final Context context) {
        SharedPreferences settings = context.getSharedPreferences("GO", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("UPGRADE_VERSION", 1);
            editor.commit();
        }
    }
}
