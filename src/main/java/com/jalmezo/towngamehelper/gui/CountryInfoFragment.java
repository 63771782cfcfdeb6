/*
 * Builds the country detail screen: the country id comes from the constructor or the "COI" extra,
 * and the Country loaded from the cache fills the name, population, area, translations, capital
 * link, wiki and map links and flag. The towns link either hands result 258 back to the caller and
 * finishes, or opens ActivityShowAll with INFO_TYPE 2 and the country in "CBCI", which
 * BaseInfoFragment.onCreate turns into a country-code filter.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Intent;
import android.database.SQLException;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.types.Country;
import com.jalmezo.towngamehelper.types.FlaggedText;

/**
 * Displays information on specific country.
 */
public final class CountryInfoFragment extends BaseItemInfoFragment {
    /**
     * True when the intent carried "LBCP"; it decides whether the towns link returns to the caller
     * or opens a new list.
     */
    private boolean launchedFromList = false;

    /**
     * Initializes item without an item ID; it is read from the intent extras later.
     */
    public CountryInfoFragment() {
        super();
    }

    /**
     * Initializes item with given iid.
     * 
     * @param iid item ID
     */
    public CountryInfoFragment(int iid) {
        super(iid);
    }

    /**
     * Inflates the country info view and binds the data of the {@link Country} to it using the current language filter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TGHApplication.trackAppView(R.string.screen_info_country);

        View v = inflater.inflate(R.layout.fragment_country_info, container, false);
        viewBinder = new BannerAdHelper(v, getActivity());

        Bundle options = getActivity().getIntent().getExtras();
        if (options != null) {
            // An id given to the constructor takes precedence; "COI" is read only while itemId is
            // still 0.
            if (itemId == 0)
                itemId = options.getInt("COI");
            launchedFromList = options.getBoolean("LBCP");
        }

        // A null cache gives a toast and an empty placeholder view; a zero id gives the
        // placeholder without a toast.
        if (dataCache == null) {
            Toast.makeText(getActivity(), R.string.error_toast_text_database_is_null, Toast.LENGTH_SHORT).show();
            return new View(getActivity());
        } else
            if (itemId == 0) {
                return new View(getActivity());
            }

        try {
            final Country country = dataCache.getCountry(itemId);

            TextView tv = (TextView)v.findViewById(R.id.textViewName);
            tv.setText(country.getText(filter.getLanguage()));

            tv = (TextView)v.findViewById(R.id.textViewPopulation);
            // "%,d" groups digits by the default locale, e.g. 1234567 shows as "1,234,567" in an
            // English locale.
            tv.setText(String.format("%,d", country.population));

            // Type 1 makes bindTranslations load country names rather than city names.
            bindTranslations(v, 1, country.id);

            tv = (TextView)v.findViewById(R.id.textViewArea);
            tv.setText(String.format("%,d", country.area));

            // A capitalId of 0 means no capital is known, so the whole capital layout is hidden.
            if (country.capitalId != 0) {
                final FlaggedText capital = dataCache.getCityInfo(country.capitalId);

                tv = (TextView)v.findViewById(R.id.textViewCapitalName);
                tv.setText(capital.getText(filter.getLanguage()));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View aV) {
                        Intent i = new Intent(getActivity(), ActivityItemInfo.class);
                        Bundle capitalOptions = new Bundle();
                        capitalOptions.putInt("CII", capital.id);
                        capitalOptions.putInt("INFO_TYPE", 0);
                        // "FC" makes the capital's country link in CityInfoFragment finish back to
                        // this screen instead of stacking another country screen.
                        capitalOptions.putBoolean("FC", true);
                        i.putExtras(capitalOptions);
                        startActivity(i);
                    }
                });
            } else {
                LinearLayout capitalLayout = (LinearLayout)v.findViewById(R.id.layoutCapitalInfo);
                capitalLayout.setVisibility(View.GONE);
            }

            // Zoom 8 shows a wider map than the zoom 14 used for cities.
            bindWikiAndMapLinks(country, v, getActivity(), 8);

            // The flag view is made visible only when flag bytes exist.
            if (country.flag != null) {
                ImageView flag = (ImageView)v.findViewById(R.id.imageViewFlag);
                flag.setImageBitmap(BitmapFactory.decodeByteArray(country.flag, 0, country.flag.length));
                flag.setVisibility(View.VISIBLE);
            }

            tv = (TextView)v.findViewById(R.id.textViewTownsByCountry);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aV) {
                    // Result 258 ends CityInfoFragment's request 257; that fragment then finishes
                    // as well if it came from a country pager and not from a list.
                    if (launchedFromList) {
                        Intent intent = new Intent();
                        if (getActivity() != null) {
                            getActivity().setResult(258, intent);
                        }
                        getActivity().finish();
                    } else {
                        Intent intent = new Intent(getActivity(), ActivityShowAll.class);
                        Bundle countryOptions = new Bundle();
                        // INFO_TYPE 2 with a nonzero "CBCI" makes the list screen's filter carry
                        // this country code, and "LBCP" marks the screens it opens as launched by
                        // a country pager.
                        countryOptions.putInt("INFO_TYPE", 2);
                        countryOptions.putInt("CBCI", country.id);
                        countryOptions.putBoolean("LBCP", true);
                        intent.putExtras(countryOptions);
                        startActivity(intent);
                    }
                }
            });

        } catch (SQLException ex) {
            Toast.makeText(getActivity(), R.string.error_toast_text_database_query_error, Toast.LENGTH_SHORT).show();
            com.b.a.a_2.a(ex);
        }
        return v;
    }
}
