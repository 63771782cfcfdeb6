package com.jalmezo.towngamehelper.helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.jalmezo.towngamehelper.types.Language;

import java.util.ArrayList;

/**
 * Sends voice details request and stores the list of supported languages.
 */
public final class LanguageDetector {
    private final Context context;
    public Language config;
    /**
     * Starts empty and is replaced only when a reply carries the supported list, so reading it
     * right after construction can give the empty list.
     */
    public ArrayList<String> languages = new ArrayList<String>();

    /**
     * The language query is asynchronous; LanguagesReceiver fills languages later, on the main
     * thread.
     */
    public LanguageDetector(Context context, Language langConfig) {
        this.context = context;
        this.config = langConfig;

        // query languages
        this.context.sendOrderedBroadcast(RecognizerIntent.getVoiceDetailsIntent(this.context), null, new LanguagesReceiver(), null, Activity.RESULT_OK, null, null);
    }

    /**
     * Internal broadcast receiver for listing supported languages
     */
    private final class LanguagesReceiver extends BroadcastReceiver {
        /**
         * A non-OK result, missing extras or a missing key leaves the previous list untouched.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // collect returned values
            Bundle results = getResultExtras(false);

            // check the result is ok and does have desired data set in extras
            if ((getResultCode() == Activity.RESULT_OK) && !(null == results) && results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                new StringBuilder("Received broadcast ").append(intent);

                // store languages for later use
                languages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
            }
        }
    }

    /**
     * Finds single most required language from the set of detected
     * @param availableLangs Available languages reported from the voice detector
     * @return First language of the available list which name includes the language code
     * of the specified language config, or null if there is none
     */
    public final String findLanguage(ArrayList<String> availableLangs) {
        // Null when nothing matches or the list is empty. This is a substring test, so the first
        // entry containing the code anywhere wins.
        String language = null;
        String significantCode = config.code;
        // stop on the first language found
        for (String allowedCode : availableLangs) {
            if (allowedCode.contains(significantCode)) {
                language = allowedCode;
                break;
            }
        }
        return language;
    }
}
