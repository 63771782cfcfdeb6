/*
 * Edits a CityFilter, the settings object, through child dialogs for population range, countries
 * and language, plus an only-capitals checkbox, and returns it serialized by getValue. Each child
 * is shown under its own tag, DPP, DPCTS or DFLST, with a callback that writes the accepted string
 * back into settings; most changes also null cachedQuery. After the fragments are recreated,
 * rebind finds this dialog under DFC and hands each open child a fresh callback bound to it.
 */
package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.Language;

public final class FilterDialog extends OkCancelDialog {
	
	/**
	 * Stores the accepted string, in the min,max form PopulationDialog produces, as
	 * populationRange.
	 */
	public final static class PopulationCallback implements OkCancelDialog.ResultCallback {
		
		final FilterDialog dialog;
		
		public PopulationCallback(FilterDialog parent) {
			dialog = parent;
		}

		@Override
		public final void onAccepted(String result) {
			if (dialog != null) {
				dialog.settings.populationRange = result;
				dialog.settings.cachedQuery = null;
			}
		}

		@Override
		public final void onCancelled() {
			// Nothing to do here by definition
		}
		
	}
	
	public final static class CountriesCallback implements OkCancelDialog.ResultCallback {
		
		final FilterDialog dialog;
		
		public CountriesCallback(FilterDialog parent) {
			dialog = parent;
		}

		@Override
		public final void onAccepted(String result) {
			if (dialog != null) {
				// Country codes go through setCountryCode rather than a field write, unlike the
				// other two callbacks.
				dialog.settings.setCountryCode(result);
			}
		}

		@Override
		public final void onCancelled() {
			// Nothing to do here by definition
		}
		
	}
	
	public final static class LanguageCallback implements OkCancelDialog.ResultCallback {
		
		final FilterDialog dialog;
		
		public LanguageCallback(FilterDialog parent) {
			dialog = parent;
		}

		@Override
		public final void onAccepted(String result) {
			if (dialog != null) {
				dialog.settings.languageCode = result;
				dialog.settings.cachedQuery = null;
			}
		}

		@Override
		public final void onCancelled() {
			// Nothing to do here by definition
		}
		
	}
	
	/**
	 * Null only after the no-argument constructor, which is how onAttach knows to build a default
	 * filter.
	 */
	private CityFilter settings = null;
	private boolean showCountries = false;
	private Context context = null;

	public FilterDialog() {
		super();
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// Recreation loses the previous filter, so a new one for the activity's language is used
		// and the countries button is shown again.
		if (settings == null) {
			settings = new CityFilter(Language.fromContext(activity));
			showCountries = true;
			context = activity;
		}
	}
	
	public FilterDialog(final OkCancelDialog.ResultCallback rc, final CityFilter previous, Context ctx, boolean show) {
		super(ctx.getString(R.string.dialog_filter_title), rc);
		settings = previous;
		showCountries = show;
		context = ctx;
	}
	
	/**
	 * Expects this dialog under the tag DFC and its children under DPP, DPCTS and DFLST. Each open
	 * child gets a new callback, because fragments rebuilt through their no-argument constructors
	 * start with none.
	 */
	public static void rebind(FragmentManager fman, Context ctx, OkCancelDialog.ResultCallback recipient) {
		final FilterDialog fd = (FilterDialog) fman.findFragmentByTag("DFC");
		if (fd != null) {
			fd.setCallback(recipient);
			fd.context = ctx;
			
			final PopulationDialog pd = (PopulationDialog) fman.findFragmentByTag("DPP");
			if (pd != null) {
				pd.setCallback(new PopulationCallback(fd));
			}
			
			final CountriesDialog cd = (CountriesDialog) fman.findFragmentByTag("DPCTS");
			if (cd != null) {
				cd.setCallback(new CountriesCallback(fd));
				cd.context = ctx;
			}
			
			final LanguageDialog ld = (LanguageDialog) fman.findFragmentByTag("DFLST");
			if (ld != null) {
				ld.setCallback(new LanguageCallback(fd));
				// The language child also reopens its database with the new context.
				ld.reopen(ctx);
			}
		}
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		TGHApplication.trackAppView(R.string.screen_dialog_filter);
		final View filterItems = inflater.inflate(R.layout.dialog_filter_items, null);
		
		filterItems.findViewById(R.id.buttonStartSetPopulation).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each child starts from the current settings value and reports back through a
				// callback tied to this dialog.
				final PopulationDialog pd = new PopulationDialog(new PopulationCallback(FilterDialog.this), settings.populationRange);
				pd.show(getFragmentManager(), "DPP");
			}
		});
		
		final View buttonSortLanguage = filterItems.findViewById(R.id.buttonChangeLanguage);
		final View buttonCountryFilter = filterItems.findViewById(R.id.buttonStartCountriesSelect);
		
		if (showCountries) {
			buttonCountryFilter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final CountriesDialog cd = new CountriesDialog(new CountriesCallback(FilterDialog.this), settings.countryCode, context);
					cd.show(getFragmentManager(), "DPCTS");
				}
			});
		} else {
			// The button is hidden entirely when the caller passed show as false.
			buttonCountryFilter.setVisibility(View.GONE);
		}
		
		buttonSortLanguage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final LanguageDialog ld = new LanguageDialog(new LanguageCallback(FilterDialog.this), settings.languageCode, context);
				ld.show(getFragmentManager(), "DFLST");
			}
		});
		
		final CheckBox onlyCapitals = (CheckBox) filterItems.findViewById(R.id.checkBoxShowCountries);
		// The checkbox mirrors and edits onlyCapitals, nulling cachedQuery like the other changes.
		onlyCapitals.setChecked(settings.onlyCapitals);
		onlyCapitals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.onlyCapitals = isChecked;
				settings.cachedQuery = null;				
			}
		});
		
		return filterItems;
	}

	@Override
	public final String getValue() {
		// Cancelled children leave settings as they were, so only accepted changes reach this
		// string.
		return settings.serialize();
	}

}
