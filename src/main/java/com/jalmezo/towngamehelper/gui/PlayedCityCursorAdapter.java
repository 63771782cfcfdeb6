/*
 * Binds each played-turn record to a row showing "turn n of total", the player's name and colour,
 * the played date, the city name and a capital mark. Turns by LOCAL_USER_1_ID sit on the right.
 * The player comes from AppSettingsDatabase and the city details from CityDatabase through the
 * record's geonameId. Unlike the other cursor adapters it never calls super.bindView, so no
 * checked-row highlight is applied, and tapping a row opens ActivityItemInfo for that city.
 */
package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.AppSettingsDatabase;
import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.database.PlayedCityDao;
import com.jalmezo.towngamehelper.database.UsersTable;
import com.jalmezo.towngamehelper.types.CityRow;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.PlayedCity;
import com.jalmezo.towngamehelper.types.UserInGame;

public final class PlayedCityCursorAdapter extends ListCursorAdapter {
    private final CityDatabase cityStore;

    public PlayedCityCursorAdapter(final Context context, final ListView listView, final Cursor cursor,
                                   final Language language,
                                   final CityDatabase cityStore) {
        super(context, listView, cursor, R.layout.item_row_in_played_cities, language);
        this.cityStore = cityStore;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        final PlayedCity city = PlayedCityDao.readCity(cursor, context);

        final LinearLayout playerLayout = (LinearLayout) view.findViewById(R.id.LayoutWrapperForGravity);
        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutWrapper);

        final TextView turnNumberView = (TextView) view.findViewById(R.id.textViewTurnNumber);
        final String turnFormat = context.getString(R.string.text_turn_number_from);
        // The cursor position is zero-based, hence +1. For example, the third row of 10 passes 3
        // and 10 into the text_turn_number_from format.
        String turnDescription = String.format(turnFormat, Integer.valueOf(cursor.getPosition() + 1),
                Integer.valueOf(cursor.getCount()));
        turnNumberView.setText(turnDescription);

        final TextView currentTurnPlayer = (TextView) view.findViewById(R.id.textViewUser);
        // mContext is the context the CursorAdapter keeps from the constructor, the same one
        // stored in this.context.
        final UserInGame user = AppSettingsDatabase.getInstance(mContext).getUser(city.userId);
        currentTurnPlayer.setText(user.userName);
        final TextView playedDate = (TextView) view.findViewById(R.id.textViewPlayedDate);
        // Formatted in the device's locale.
        playedDate.setText(city.playedDate.toLocaleString());
        TextView nameView = (TextView) view.findViewById(R.id.textViewPlayedCityName);
        // the played city record holds only the city number, so look up its details
        CityRow cityRow = cityStore.getCityDetails(city.geonameId);
        nameView.setText(cityRow.getDisplayName());
        // colorId holds a color resource id, and 0 means none. Both branches set colors so a
        // recycled row never keeps another player's color.
        if (user.colorId != 0) {
            final int colorId = user.colorId;
            // colorId is a resource id, which getColor resolves into the actual colour value
            // applied to both text views.
            final int color = mContext.getResources().getColor(colorId);
            currentTurnPlayer.setTextColor(color);
            nameView.setTextColor(color);
        }
        else {
            currentTurnPlayer.setTextColor(mContext.getResources().getColor(R.color.color_black));
            nameView.setTextColor(mContext.getResources().getColor(R.color.color_black));
        }
        // Turns by player LOCAL_USER_1_ID sit on the right with the user background. All other
        // players' turns sit on the left with the computer background.
        if (city.userId == UsersTable.LOCAL_USER_1_ID) {
            playerLayout.setGravity(Gravity.RIGHT);
            relativeLayout.setBackgroundResource(R.drawable.turn_user);
        }
        else {
            playerLayout.setGravity(Gravity.LEFT);
            relativeLayout.setBackgroundResource(R.drawable.turn_computer);
        }

        ImageView capitalMark = (ImageView) view.findViewById(R.id.imageCapital);
        if (cityRow.isCapital)
            capitalMark.setVisibility(View.VISIBLE);
        else
            capitalMark.setVisibility(View.GONE);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Casts the adapter's context to Activity, so the adapter must be created with an
                // Activity.
                final Activity activity = (Activity) PlayedCityCursorAdapter.this.context;
                final Intent activityItemInfo = new Intent(activity, ActivityItemInfo.class);
                final Bundle bundle = new Bundle();
                // The city id goes under "CII" and the info type 0 under "INFO_TYPE" as extras for
                // ActivityItemInfo.
                bundle.putInt("CII", cityRow.cityId);
                bundle.putInt("INFO_TYPE", 0);
                activityItemInfo.putExtras(bundle);
                activity.startActivity(activityItemInfo);
            }
        });
    }
}
