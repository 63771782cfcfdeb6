/*
 * Builds the end-of-game statistics screen from the activity intent's extras: the players, the
 * played cities, the game language and the game time. With no played cities it shows a separate
 * empty layout. For exactly two players, buildCountryStats groups each player's cities through
 * dataCache into country percentages and a capital count, shown in two expandable lists. It also
 * shows the turn count, the formatted game duration, and how many distinct marks were used out of
 * the language's alphabet.
 */
package com.jalmezo.towngamehelper.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.types.PercentOption;
import com.jalmezo.towngamehelper.types.PlayedCity;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.CityRow;
import com.jalmezo.towngamehelper.types.UserInGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Фрагмент, реализующий окно списка рассказа о статистике окончания игры
 */
public final class StatisticFragment extends BaseInfoFragment
{
    /**
     * Result holder for one player, filled only by buildCountryStats.
     */
    private final class CountryStats
    {
        public int capitalCount = 0;                /**< Сколько столиц загадано данным пользователем */
        public List<PercentOption> countries;       /**< Доля городов каждой страны в процентах */
    }

    /**
     * Percentages are taken relative to one player's share of turns, not to all cities, so a
     * player's countries add up to about 100 only when every player made the same number of moves.
     */
    private CountryStats buildCountryStats(final List<PlayedCity> cities, long forUserId, double playerCount)
    {
        // Average number of cities per player; for example 20 played cities with 2 players gives
        // 10.
        double turnCount = cities.size() / playerCount;
        CountryStats stats = new CountryStats();
        Map<String, Integer> resultMap = new HashMap<>(); /**< Массив для подсчета итогов игры по процентам */
        for (final PlayedCity city : cities)
            // учитываем только города, названные этим игроком
            if (city.userId == forUserId)
            {
                // Only cities whose userId equals forUserId get here. They are grouped by the
                // row's subtitle, and rows with isCapital set count toward capitalCount.
                CityRow cityRow = dataCache.getCityDetails(city.geonameId);
                // Boxed counter per country subtitle; a first sighting stores 1, later ones store
                // the incremented value.
                Integer count = resultMap.get(cityRow.subtitle);
                resultMap.put(cityRow.subtitle, count == null ? 1 : ++count);
                if (cityRow.isCapital)
                    stats.capitalCount++;
            }

        List<PercentOption> result = new ArrayList<>();
        for (Map.Entry<String, Integer> e : resultMap.entrySet())
            result.add(new PercentOption(e.getKey(), (int)(e.getValue() * 100.0 / turnCount)));
        // Order comes from PercentOption's own comparison.
        Collections.sort(result);
        stats.countries = result;
        return stats;
    }
    /**
     * Создать окно со статистикой игры
     *
     * @return              готовый к отображению фрагмент
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_statistic, container, false);
        // Binds the ad banner found in this inflated layout; viewBinder is inherited from the base
        // fragment.
        viewBinder = new BannerAdHelper(view, getActivity());

        Bundle extras = getActivity().getIntent().getExtras();
        // Without extras the layout is returned with no statistics filled in.
        if (null != extras)
        {
            List<UserInGame> users = extras.getParcelableArrayList("GAME_USERS");
            List<PlayedCity> playedCityList = extras.getParcelableArrayList("PLAYED_CITY_LIST");
            if (playedCityList.isEmpty())
                view = inflater.inflate(R.layout.fragment_no_statistic, container, false);
            else
            {
                int languageId = extras.getInt("GAME_LANG_ID");
                // Per-player country lists and capital counts are filled only for two-player
                // games; otherwise those views keep their layout defaults.
                if (users.size() == 2)
                {
                    ExpandableListView countries = (ExpandableListView) view.findViewById(R.id.countries1);
                    // users.size() is 2 here, so each player's percentages are computed against
                    // half of the played cities.
                    CountryStats cs = buildCountryStats(playedCityList, users.get(0).userId, users.size());
                    String userName = users.get(0).userName;
                    countries.setAdapter(new TranslationsExpandableListAdapter(cs.countries, getActivity(), getString(R.string.text_countries_statistic, userName)));
                    TextView capitalCount = (TextView)view.findViewById(R.id.capitalCount1);
                    capitalCount.setText(getString(R.string.text_capital_by_user, userName, cs.capitalCount));

                    countries = (ExpandableListView)view.findViewById(R.id.countries2);
                    cs = buildCountryStats(playedCityList, users.get(1).userId, users.size());
                    userName = users.get(1).userName;
                    countries.setAdapter(new TranslationsExpandableListAdapter(cs.countries, getActivity(), getString(R.string.text_countries_statistic, userName)));
                    capitalCount = (TextView)view.findViewById(R.id.capitalCount2);
                    capitalCount.setText(getString(R.string.text_capital_by_user, userName, cs.capitalCount));
                }

                // число ходов
                TextView turnNumberView = (TextView)view.findViewById(R.id.turnCountNum);
                // One turn is counted for each played city, whichever player named it.
                turnNumberView.setText(String.valueOf(playedCityList.size()));
                TextView gameTime = (TextView)view.findViewById(R.id.gameTime);
                // GAME_TIME is in seconds; Joda's Period takes milliseconds.
                long duration = extras.getInt("GAME_TIME") * 1000;
                org.joda.time.Period p = new org.joda.time.Period(duration);
                org.joda.time.format.PeriodFormatterBuilder fmt = new org.joda.time.format.PeriodFormatterBuilder();
                // Each suffix attaches to the field appended just before it, and Joda prints a
                // separator only between two printed fields.
                fmt.appendDays();
                fmt = fmt.appendSuffix(getString(R.string.period_day));
                fmt = fmt.appendSeparator(", ");
                fmt.appendHours();
                fmt = fmt.appendSuffix(getString(R.string.period_hour));
                fmt = fmt.appendSeparator(", ");
                fmt.appendMinutes();
                fmt = fmt.appendSuffix(getString(R.string.period_min));
                fmt = fmt.appendSeparator(", ");
                fmt.appendSeconds();
                fmt = fmt.appendSuffix(getString(R.string.period_sec));

                // normalizedStandard carries overflow upward, so 3725 seconds prints as 1 hour, 2
                // minutes, 5 seconds with the localized suffixes.
                gameTime.setText(fmt.toFormatter().print(p.normalizedStandard()));

                TextView letterCount = (TextView)view.findViewById(R.id.lettersCount);
                // A set keeps each distinct mark once, so repeated starting marks count a single
                // time against the alphabet size of flagChars.
                final Set<Object> letters = new HashSet<>();
                for (PlayedCity city : playedCityList)
                    letters.add(city.mark);
                letterCount.setText(getString(R.string.played_letters_from_alphabet, letters.size(),
                                    Language.fromIndex(languageId).flagChars.length));
            }
        }
        return view;
    }
}
