/*
 * Tracks the players of one game in turn order with each player's hint count, moves the turn from
 * player to player and shows the current player's name and count in an optional TextView. Players
 * are loaded from AppSettingsDatabase by the given indices and numbered from 0 in list order.
 * Counts are saved as a semicolon-joined string through GameSessionStore.updateHelpHitCounts and
 * read back by restoreHitCounts, which relies on the same player order. close releases the store
 * this object opens.
 */
package com.jalmezo.towngamehelper.db;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.PlayerType;
import com.jalmezo.towngamehelper.types.UserInGame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public final class UserHitCounter {
    public final Vector<UserInGame> users;
    public int userCount;
    /**
     * Position in users of the player whose turn it is; -1 only while the constructor runs.
     */
    public int currentIndex;
    public final PlayerType kind;
    public final GameSessionStore store;
    public TextView hitCountView;
    private final Context context;
    private final AppSettingsDatabase userRepository;

    /**
     * Each user gets turnOrder equal to its list position; indices [5, 2] make user 5 turn 0 and
     * user 2 turn 1.
     */
    public UserHitCounter(PlayerType kind, Context ctx, ArrayList<Integer> userIndices) {

        users = new Vector<UserInGame>();
        userCount = 0;
        currentIndex = -1;

        this.kind = kind;
        context = ctx;

        store = GameSessionStore.open(kind, ctx);
        userRepository = AppSettingsDatabase.getInstance(ctx);

        for (Integer idx : userIndices) {
            final UserInGame userInGame = userRepository.getUser(idx);

            users.add(userInGame);

            userInGame.turnOrder = userCount++;
        }

        // Set to 0 even for an empty list; getCurrentUser then returns a new UserInGame because 0
        // < 0 fails.
        currentIndex = 0;
    }

    /**
     * Wraps to the first player after the last, so with 3 players index 2 goes to 0; with one
     * player or none nothing changes.
     */
    public final void nextUser() {
        if (userCount > 1) {
            if (currentIndex + 1 < userCount) {
                ++currentIndex;
            } else {
                currentIndex = 0;
            }

            updateHitCountView();
        }
    }

    public final void updateHitCountView() {
        if (hitCountView != null) {

            UserInGame user = getCurrentUser();

            hitCountView.setText(context.getString(R.string.text_view_users_help_hit_count, user.userName, user.hintCount));
        }
    }

    public final UserInGame getCurrentUser() {

        // Outside the valid range a fresh UserInGame is returned instead of throwing.
        return (currentIndex >= 0 && currentIndex < userCount) ? users.elementAt(currentIndex) :
                new UserInGame();
    }

    /**
     * Joins hint counts in list order with a trailing ';', so counts 2 and 0 give "2;0;", then
     * stores the string in the record and the database.
     */
    public final void saveHitCounts(GameRecord record) {
        String hitCountString = new String();
        Iterator<UserInGame> itr = users.iterator();

        for (; itr.hasNext(); ) {
            hitCountString += String.valueOf(itr.next().hintCount) + ";";
        }

        record.helpHitCounts = hitCountString;

        if (store != null) {
            store.updateHelpHitCounts(record.id, record.helpHitCounts);
        }

    }

    public final void restoreHitCounts(GameRecord record) {
        if (!TextUtils.isEmpty(record.helpHitCounts)) {

            final String[] split = record.helpHitCounts.split(";");

            // Counts are restored only when the entry count matches the player count; split drops
            // the trailing empty piece, so "2;0;" yields 2 entries.
            if (split.length == users.size()) {

                try {
                    for (int i = 0; i < split.length; i++) {
                        // A bad number stops the loop, leaving the players before it already
                        // updated and the rest unchanged.
                        users.get(i).hintCount = (Integer.valueOf(split[i]));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final synchronized void close() {
        if (store != null) {
            store.close();
        }
    }
}
