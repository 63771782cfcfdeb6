package com.jalmezo.towngamehelper.helpers;

import com.jalmezo.towngamehelper.types.CityRow;

/**
 * Score accumulates across addCityScore calls and is persisted only when save is called.
 */
public interface Scorer {
    /**
     * Adds player score based for the specified city
     * @param city Player city
     * @param lengthPreset Value added to the city name length
     */
    void addCityScore(CityRow city, int lengthPreset);

    /**
     * Saves score to the persistent storage
     */
    void save();

    /**
     * Gets the current accumulated score
     * @return Player score
     */
    int getScore();

    /**
     * Checks if current accumulated score is new record
     * @return True if current accumulated score is greater than the best stored one, false otherwise
     */
    boolean isNewRecord();
}
