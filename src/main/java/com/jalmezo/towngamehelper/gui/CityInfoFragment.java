package com.jalmezo.towngamehelper.gui;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.types.FlaggedText;

/**
 * Displays information on specific city or town.
 */
public final class CityInfoFragment extends BaseItemInfoFragment {
    private boolean launchedFromList = false;

    /**
     * Initializes item without an item ID; it is read from the intent extras later.
     */
    public CityInfoFragment() {
        super();
    }

    /**
     * Initializes item with given iid.
     * 
     * @param iid item ID
     */
    public CityInfoFragment(int iid) {
        super(iid);
    }

    /**
     * Inflates the city info view and binds the data of the city to it using the current language filter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TGHApplication.trackAppView(R.string.screen_info_city);

        View v = inflater.inflate(R.layout.fragment_city_info, container, false);
        viewBinder = new BannerAdHelper(v, getActivity());

        Bundle options = getActivity().getIntent().getExtras();
        // An ID passed to the constructor wins, and the "CII" extra is used only when none was
        // given.
        if ((itemId == 0) && (options != null))
            itemId = options.getInt("CII");

        View list = getActivity().findViewById(R.id.fragment_list);
        // This is true when a visible fragment_list sits in the same activity. It is checked
        // against the result in onActivityResult.
        launchedFromList = ((list != null) && (list.getVisibility() == View.VISIBLE)) ? true : false;

        // With no cache or no item ID, an empty placeholder view is returned and nothing is bound.
        if (dataCache == null) {
            Toast.makeText(getActivity(), R.string.error_toast_text_database_is_null, Toast.LENGTH_SHORT).show();
            return new View(getActivity());
        } else
            if (itemId == 0) {
                return new View(getActivity());
            }

        try {
            final FlaggedText city = dataCache.getCityInfo(itemId);

            TextView tv = (TextView)v.findViewById(R.id.textViewName);
            tv.setText(city.getText(filter.getLanguage()));

            tv = (TextView)v.findViewById(R.id.textViewPopulation);
            // "%,d" groups digits by the default locale, so 1234567 shows as "1,234,567" in
            // English.
            tv.setText(String.format("%,d", city.population));

            bindTranslations(v, 0, city.id);

            View capitalView = v.findViewById(R.id.textViewIsCapital);
            // The enabled flag marks a capital, so the mark is hidden for other cities.
            if (!city.isCapital) { // hiding the capital mark for cities that are not capitals
                capitalView.setVisibility(View.GONE);
            }

            tv = (TextView)v.findViewById(R.id.textViewCountry);
            View countryInfoView = v.findViewById(R.id.itemViewCountryAll);
            // The level field holds the country ID, and 0 means no country.
            if (city.countryId == 0) { // no country known for the city
                Toast.makeText(getActivity(), R.string.error_toast_text_country_id_is_null, Toast.LENGTH_SHORT).show();
                countryInfoView.setVisibility(View.GONE);
            } else {
                tv.setText(dataCache.getCountryLabel(city.countryId));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View aV) {
                        boolean fromCountryOnPager = false;
                        Bundle options = getActivity().getIntent().getExtras();
                        if (options != null) {
                            // "FC" is set when CountryInfoFragment opened this city as its
                            // capital. Finishing then returns to that country instead of stacking
                            // another country screen.
                            if (options.getBoolean("FC")) {
                                getActivity().finish();
                                return;
                            }
                            fromCountryOnPager = options.getBoolean("LBCP");
                        }
                        Intent i = new Intent(getActivity(), ActivityItemInfo.class);
                        Bundle countryOptions = new Bundle();
                        countryOptions.putInt("COI", city.countryId);
                        countryOptions.putInt("INFO_TYPE", 1);
                        if (fromCountryOnPager) {
                            countryOptions.putBoolean("LBCP", true);
                        }
                        i.putExtras(countryOptions);
                        // Request code 257 is matched in onActivityResult against result 258, which
                        // CountryInfoFragment sets from its towns link.
                        startActivityForResult(i, 257);
                    }
                });
            }

            bindWikiAndMapLinks(city, v, getActivity(), 14);

        } catch (SQLException ex) {
            Toast.makeText(getActivity(), R.string.error_toast_text_database_query_error, Toast.LENGTH_SHORT).show();
            com.b.a.a_2.a(ex);
        }

        return v;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle options = getActivity().getIntent().getExtras();
        boolean fromCountryOnPager = (options != null) ? options.getBoolean("LBCP") : false;
        // This screen closes only if it was opened from a country pager and no list is visible.
        // The country screen it opened must also have returned 258.
        if ((requestCode == 257) && (resultCode == 258)
                && (fromCountryOnPager) && (!launchedFromList)) {
            // close itself when the country screen opened from here asked to go back to its towns
            getActivity().finish();
        }
    }
}
