package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.db.LanguageDatabase;
import com.jalmezo.towngamehelper.types.LabeledValue;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.LanguageInfo;
import com.jalmezo.towngamehelper.types.LocalizedTexts;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adds an item ID, wiki and map links, and translated names to the base info fragment for city and
 * country screens.
 */
public class BaseItemInfoFragment extends BaseInfoFragment {
    /**
     * Represents wikipedia link to a city or country this fragment represents adapted for local language.
     */
    protected String interWikiUrl;
    /**
     * Represents English wikipedia link to a city or country this fragment represents.
     */
    protected String engWikiUrl;
    /**
     * Current item ID.
     */
    protected int itemId;
    /**
     * Latitude of a point on street map.
     */
    protected float mapLatitude;
    /**
     * Longitude of a point on street map.
     */
    protected float mapLongitude;

    /**
     * Initializes item without an item ID.
     */
    public BaseItemInfoFragment() {
        super();
        // An itemId of 0 means no item. Subclasses then read the ID from the intent extras and
        // show an empty view if it is still 0.
        itemId = 0;
    }

    /**
     * Initializes item with given iid.
     * 
     * @param iid item ID
     */
    public BaseItemInfoFragment(int iid) {
        this();
        itemId = iid;
    }

    /**
     * Returns ID of the item this info holds
     * 
     * @return ID of current city or country
     */
    public final int getItemId() {
        return itemId;
    }

    /**
     * Binds the wiki and map links of a city or country to the given view.
     */
    public final void bindWikiAndMapLinks(LocalizedTexts wikiLinks, View view, Activity activity, int zoom) {
        TextView engWikiLink = (TextView)view.findViewById(R.id.textViewWikiEng);
        View itemLinksSeparator = view.findViewById(R.id.itemWikiLinksSeparator);
        // The layout must contain itemWikiLinksSeparator whenever it contains textViewWikiEng,
        // because the separator is not null-checked.
        if (engWikiLink != null) {
            // With an English filter, the English link would duplicate the localized one, so both
            // it and its separator are hidden.
            if (filter.getLanguage() == Language.ENGLISH) {
                engWikiLink.setVisibility(View.GONE);
                itemLinksSeparator.setVisibility(View.GONE);
            } else {
                // The URL is kept in a field and read at click time, so a later bind changes what
                // an earlier listener opens.
                engWikiUrl = wikiLinks.getEncodedUrl(Language.ENGLISH);
                if (TextUtils.isEmpty(engWikiUrl)) {
                    engWikiLink.setVisibility(View.GONE);
                    itemLinksSeparator.setVisibility(View.GONE);
                } else {
                    engWikiLink.setOnClickListener(new View.OnClickListener() { // English wiki link
                        @Override
                        public void onClick(View aV) {
                            // When the connection check fails, the click does nothing.
                            if (AppSettings.checkInternetConnection(getActivity())) {
                                TGHApplication.trackEventFromResource(R.string.event_en_wiki_pressed);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(engWikiUrl));
                                activity.startActivity(intent);
                            }
                        }
                    });
                }
            }
        }

        interWikiUrl = wikiLinks.getEncodedUrl(filter.getLanguage());
        TextView wikiLink = (TextView)view.findViewById(R.id.textViewWikiInter);
        View bottomSeparator = view.findViewById(R.id.itemWikiLinksBottomSeparator);
        if (wikiLink != null) {
            if (TextUtils.isEmpty(interWikiUrl)) {
                wikiLink.setVisibility(View.GONE);
                // The bottom separator is optional in the layout.
                if (bottomSeparator != null) {
                    bottomSeparator.setVisibility(View.GONE);
                }
            } else {
                wikiLink.setOnClickListener(new View.OnClickListener() { // Wiki link
                    @Override
                    public void onClick(View aV) {
                        if (AppSettings.checkInternetConnection(getActivity())) {
                            TGHApplication.trackEventFromResource(R.string.event_wiki_pressed);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(interWikiUrl));
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }

        // The map point is taken from the latitude and longitude fields of the given texts.
        mapLatitude = wikiLinks.latitude;
        mapLongitude = wikiLinks.longitude;
        TextView showOnMapLink = (TextView)view.findViewById(R.id.textViewOnMap);
        if (showOnMapLink != null) {
            showOnMapLink.setOnClickListener(new View.OnClickListener() { // On map link
                        @Override
                        public void onClick(View aV) {
                            if (AppSettings.checkInternetConnection(getActivity())) {
                                TGHApplication.trackEventFromResource(R.string.event_show_on_map_pressed);
                                try {
                                    // Locale.ENGLISH forces a '.' decimal separator, because a
                                    // comma would split the coordinates. For example, 48.8566,
                                    // 2.3522 at zoom 14 gives "geo:48.856602,2.352200?z=14".
                                    String mapActionUrl = String.format(Locale.ENGLISH, "geo:%f,%f?z=" + String.valueOf(zoom),
                                            mapLatitude, mapLongitude);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapActionUrl));
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getActivity(), R.string.error_no_map_activity, Toast.LENGTH_LONG).show();
                                    com.b.a.a_2.a(e);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Binds translations to {@link ExpandableListView} for city or country item
     * 
     * @param view owner {@link View} we are supposed to update {@link ExpandableListView} of
     * @param type type of item we loaded translations for, 1 for countries or 0 for cities
     * @param aItemId city or country ID to load translations for
     */
    @SuppressWarnings("unchecked")
    protected final void bindTranslations(View view, int type, int aItemId) {
        ExpandableListView translationsList = (ExpandableListView)view.findViewById(R.id.expandableListViewTranslations);
        if (translationsList != null) {
            ArrayList translations = null;

            LanguageDatabase langs = new LanguageDatabase(getActivity());
            LanguageInfo[] validLangs = langs.getLanguages();
            // Translations are bound only when at least one language is known.
            if ((validLangs != null) && (validLangs.length != 0)) {
                langs.close();
                // Type 1 loads country names and type 0 loads city names. Any other type leaves
                // the list untouched.
                if (type == 1) {
                    translations = dataCache.getCountryList(aItemId, validLangs);
                } else
                    if (type == 0) {
                        translations = dataCache.getCityList(aItemId, validLangs);
                    } else { // no translated names for other info types
                        return;
                    }
                // A null or empty result hides the whole list instead of showing an empty group.
                if ((translations == null) || (translations.size() == 0)) {
                    translationsList.setVisibility(View.GONE);
                } else {
                    TranslationsExpandableListAdapter<LabeledValue> adapter = new TranslationsExpandableListAdapter<LabeledValue>(translations, getActivity(), getString(R.string.text_translations_on_supp_langs));
                    translationsList.setAdapter(adapter);
                }
            } else {
                // no languages known yet: add the default one
                langs.addDefaultLanguage();
                // Nothing is bound on this call, even after the default language is added.
                langs.getLanguages();
                langs.close();
            }
        }
    }
}
