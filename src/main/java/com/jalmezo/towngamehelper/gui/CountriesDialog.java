/*
 * Lets the user tick countries read from CityDatabase and returns the choice as a string. A
 * CountrySelection holds the countries array, each entry with its selected flag, plus a running
 * selectedCount. The constructor seeds it from the previous value string; after recreation,
 * onAttach instead fills it with every country selected. createView binds a multiple-choice
 * ListView with letter sections and select-all and select-none buttons. Each handler edits the
 * model first, then redraws the row checks through refreshSelection and the count through
 * updateCountLabel. getValue turns the model back into a string.
 */
package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a_2;
import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.SelectableCountry;
import com.jalmezo.towngamehelper.types.CountrySelection;
import com.jalmezo.towngamehelper.types.CountrySelection.NoCountriesException;
import com.jalmezo.towngamehelper.types.CountrySelection.OutOfBoundaryException;
import com.jalmezo.towngamehelper.types.Language;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public final class CountriesDialog extends OkCancelDialog {
	
	private ListView listView;
	private final CountrySelection selection = new CountrySelection();
	/**
	 * Package-visible so FilterDialog.rebind can point it at a new context. A null value is what
	 * makes onAttach reload the countries.
	 */
	Context context;
	
	public CountriesDialog() {
		super();
	}
	
	public CountriesDialog(final OkCancelDialog.ResultCallback rc, String previous, Context ctx) {
		super("", rc);
		context = ctx;
		// Countries are read through a CityFilter built from the context's language.
		final CityDatabase base = CityDatabase.openOrCreate(context, getFragmentManager(), new CityFilter(Language.fromContext(context)));
		if (base != null) {
			selection.countries = base.getCountryNames();

			try {
				// countSelected throws when no countries were loaded. The -1 then marks that case,
				// so the select-all step below is skipped.
				selection.selectedCount = selection.countSelected();
			} catch (NoCountriesException e) {
				selection.selectedCount = -1;
			}
			if (selection.selectedCount == 0) {
				try {
					selection.selectAll();
				} catch (NoCountriesException e) {}
			}
			base.close();

			try {
				if (selection.countries == null) {
					throw selection.new NoCountriesException();
				}
				final Vector<Integer> ids = SelectableCountry.parseCountryIds(previous);
				// With no parsed ids every country starts selected, in line with getValue treating
				// all and none alike.
				if (ids.size() == 0) {
					selection.selectAll();
				} else {
					// The count is rebuilt from the matches, so ids absent from the list add
					// nothing: previous ids 3 and 7 with only 3 present give selectedCount 1.
					selection.selectedCount = 0;
					for (SelectableCountry c : selection.countries) {
						if (ids.contains(c.countryId)) {
							++selection.selectedCount;
							c.selected = true;
						} else {
							c.selected = false;
						}
					}
				}
			} catch (NoCountriesException e) {
				// Reached when no countries were loaded; a toast reports it instead of failing.
				Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// After the no-argument constructor, as when the framework recreates the fragment, the
		// countries are read again, all of them selected.
		if (context == null) {
			context = activity;
			final CityDatabase base = CityDatabase.openOrCreate(context, getFragmentManager(), new CityFilter(Language.fromContext(context)));
			if (base != null) {
				selection.countries = base.getCountryNames();
				base.close();
				try {
					selection.selectAll();
				} catch (NoCountriesException e) {}
			}
		}
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		TGHApplication.trackAppView(R.string.screen_dialog_filter_countries);
		SectionAdapter adapter;
		// Inflated without a parent, since OkCancelDialog hands the view to
		// AlertDialog.Builder.setView.
		final View dialogPrefCondition = inflater.inflate(R.layout.dialog_pref_condition_countries, null);

		listView = (ListView) dialogPrefCondition.findViewById(R.id.listViewCountriesToShow);
		listView.setFastScrollEnabled(true);		
		try {
			// On failure the bare layout is returned with no adapter and no button handlers, after
			// logging and a toast.
			adapter = new SectionAdapter(context, selection.getCountryNames());
		} catch (NoCountriesException e) {
			a_2.a(e);
			Toast.makeText(context, R.string.error_toast_text_error_with_items, Toast.LENGTH_SHORT).show();
			return dialogPrefCondition;
		}

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				try {
					// The model, not the list's own check state, decides the toggle.
					// setItemChecked then forces the row to match the model's new value.
					boolean isItemSelected = selection.isCountrySelected(position);
					if (isItemSelected) {
						listView.setItemChecked(position, false);
						if (selection.countries == null) {
							throw selection.new NoCountriesException();
						}
						// A position past the array raises OutOfBoundaryException before the model
						// changes; it is logged and toasted.
						if (position >= selection.countries.length) {
							throw selection.new OutOfBoundaryException(selection.context);
						}
						// getValue depends on selectedCount, so every flag change here moves it by
						// exactly one to stay in step.
						selection.selectedCount--;
						selection.countries[position].selected = false;
						updateCountLabel(dialogPrefCondition);
					} else {
						listView.setItemChecked(position, true);
						if (selection.countries == null) {
							throw selection.new NoCountriesException();
						}
						if (position >= selection.countries.length) {
							throw selection.new OutOfBoundaryException(selection.context);
						}
						selection.selectedCount++;
						selection.countries[position].selected = true;
						updateCountLabel(dialogPrefCondition);
					}
				} catch (NoCountriesException e) {
					a_2.a(e);
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				} catch (OutOfBoundaryException e) {
					a_2.a(e);
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button toSelectAll = (Button) dialogPrefCondition.findViewById(R.id.buttonSelectAll);
		toSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					selection.selectAll();
					updateCountLabel(dialogPrefCondition);
					refreshSelection();
				} catch (NoCountriesException e) {
					a_2.a(e);
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button toSelectNothing = (Button) dialogPrefCondition.findViewById(R.id.buttonSelectNone);
		toSelectNothing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (selection.countries == null) {
						throw selection.new NoCountriesException();
					}
					for (SelectableCountry country : selection.countries) {
						country.selected = false;
					}
					// Cleared together with the flags so getValue sees zero, which it returns as
					// the empty all-countries string.
					selection.selectedCount = 0;
					updateCountLabel(dialogPrefCondition);
					refreshSelection();
				} catch (NoCountriesException e) {
					a_2.a(e);
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The initial rows and label follow the model loaded by the constructor or by onAttach.
		refreshSelection();
		updateCountLabel(dialogPrefCondition);

		return dialogPrefCondition;
	}
	
	/**
	 * Copies each selected flag onto the matching list row. A row whose lookup throws keeps its
	 * current check.
	 */
	final void refreshSelection() {
		if (listView != null) {
			final int maxCount = selection.countries != null? selection.countries.length: 0;

			for (int i = 0; i < maxCount; i++) {
				try {
					if (selection.isCountrySelected(i)) {
						listView.setItemChecked(i, true);
					} else {
						listView.setItemChecked(i, false);
					}
				} catch (NoCountriesException e) {
				} catch (OutOfBoundaryException e) {
				}
			}
		}
	}
	
	private void updateCountLabel(View dialogPrefCondition) {
		TextView label = (TextView) dialogPrefCondition.findViewById(R.id.textViewSelectedCount);
		try {
			// The label counts afresh with countSelected rather than reading selectedCount.
			label.setText(context.getString(R.string.text_view_count_selected_countries) + String.valueOf(selection.countSelected()));
		} catch (Resources.NotFoundException e) {
			a_2.a(e);
			Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
		} catch (NoCountriesException e) {
			a_2.a(e);
			Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Feeds the fast-scroll index: sections are the names' first characters in TreeMap order, each
	 * mapped to the last row starting with that character.
	 */
	private final class SectionAdapter extends ArrayAdapter<String> implements SectionIndexer {

		private final Map<String, Integer> sectionStarts = new TreeMap<String, Integer>();
		
		public SectionAdapter(Context context, String[] objects) {
			super(context, android.R.layout.simple_list_item_checked, objects);
			int i = 0;
			for (String name : objects) {
				// Each name must be non-empty; substring(0, 1) throws on "". A later name with the
				// same initial overwrites the stored position, so each initial keeps its last row.
				sectionStarts.put(name.substring(0, 1), i++);
			}
		}

		@Override
		public final Object[] getSections() {
			return sectionStarts.keySet().toArray();
		}

		@Override
		public final int getPositionForSection(int section) {
			// Section 0 always maps to 0. Section n maps to the row after the last one of key n-1;
			// with A→2 and B→5, section 1 gives 3.
			if (section != 0) {
				int i = 0;
				for (Map.Entry<String, Integer> entry : sectionStarts.entrySet()) {
					if (i + 1 == section) {
						return entry.getValue().intValue() + 1;
					}
					++i;
				}
			}
			
			return 0;
		}

		/**
		 * Returns the first section whose last row is at or after position. With A→2 and B→5,
		 * position 4 gives 1, and a position past every stored row falls back to 0.
		 */
		@Override
		public final int getSectionForPosition(int position) { // slow
			int i = 0;
			for (Map.Entry<String, Integer> entry : sectionStarts.entrySet()) {
				if (entry.getValue().intValue() >= position) {
					return i;
				}
				++i;
			}
			return 0;
		}
	}

	@Override
	public final String getValue() {
		String value = null;
		try {
			if (selection.countries != null) {
				// Example: 10 countries with 3 selected, ids 4, 9 and 12, give "[4, 9, 12]"
				// through Vector.toString, while all 10 or none give the empty string.
				if (selection.selectedCount == selection.countries.length || selection.selectedCount == 0) {
					// this also means all !
					value = new String();
				} else {
					final Vector<Integer> chosenCountries = new Vector<Integer>();
					for (SelectableCountry country : selection.countries) {
						if (country.selected) {
							chosenCountries.add(country.countryId);
						}
					}
					value = chosenCountries.toString();
				}
			} else {
				// Without countries, the exception is logged and getValue returns null.
				throw selection.new NoCountriesException();
			}
		} catch (NoCountriesException e) {
			a_2.a(e);
		}
		return value;
	}

}
