/*
 * Adds up a player's points for each played city and shows the running total on a TextView,
 * updated through a main-thread handler. save writes a positive total to the results table for the
 * game's difficulty. isNewRecord compares the total against the best score stored in that table.
 */
package com.jalmezo.towngamehelper.helpers;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.AppSettingsDatabase;
import com.jalmezo.towngamehelper.database.ResultsTable;
import com.jalmezo.towngamehelper.types.Difficulty;
import com.jalmezo.towngamehelper.types.RankedName;
import com.jalmezo.towngamehelper.types.CityRow;

public final class ScoreCounter implements Scorer {
    /**
     * Bound to the main looper, so score updates can be requested from any thread and are still
     * applied on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    final TextView scoreView;
    final Context context;
    private final String playerName;
    private final Difficulty difficulty;
    /**
     * Starts from the value given to the constructor, so a resumed game keeps adding to its
     * earlier total.
     */
    int score = 0;
    private AppSettingsDatabase scoreTable;

    public ScoreCounter(String playerName, int score, Difficulty difficulty, TextView view, Context context) {
        this.playerName = playerName;
        this.difficulty = difficulty;
        this.scoreView = view;
        this.context = context;
        this.score = score;

        // make score counter visible
        this.scoreView.setVisibility(View.VISIBLE);

        // get access to settings database
        scoreTable = AppSettingsDatabase.getInstance(this.context);

        // refresh ui
        updateView();
    }

    /**
     * {@inheritDoc}
     * @see Scorer#addCityScore(com.jalmezo.towngamehelper.types.CityRow,int)
     */
    @Override
    public final void addCityScore(final CityRow city, final int lengthPreset) {
        // get city length
        String cityName = city.title;
        // Text from the "(" onward is not counted, and the minus one also drops the character just
        // before it; for example, "Lyon (FR)" gives 5 - 1 = 4 letters.
        int length = cityName.contains("(") ? (cityName.indexOf("(") - 1) : cityName.length();

        // calculate score:
        // (letters + preset) * difficulty factor * (2 if the city is a capital, 1 otherwise)
        length += lengthPreset;
        length *= difficulty.scoreFactor;
        // Example: 5 letters, preset 2, scoreFactor 3, capital: (5 + 2) * 3 * 2 = 42 points.
        score += length * (city.isCapital ? 2 : 1);

        updateView();
    }

    private void updateView() {
        // post updates to view thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // update score
                scoreView.setText(context.getString(R.string.score_count, score));
            }
        });
    }

    @Override
    public final void save() {
        // A total of zero or less is never stored.
        if (score > 0) {
            // save the score in settings base
            scoreTable.difficultyTables.get(difficulty).insertItem(new RankedName(playerName, score));
        }
    }

    @Override
    public final int getScore() {
        return score;
    }

    @Override
    public final boolean isNewRecord() {
        // check if currently set score is max score
        ResultsTable resultsTable = scoreTable.difficultyTables.get(difficulty);
        Cursor cursor = resultsTable.getDatabase().rawQuery("select max(score) from " + resultsTable.getTableName(), null);
        cursor.moveToFirst();
        resultsTable.checkCursor(cursor);
        // The check is strict: with a stored best of 40, a score of 42 counts as a record but 40
        // does not; a cursor with no rows compares against 0.
        return (cursor.getCount() != 0 ? cursor.getInt(0) : 0) < score;
    }
}
