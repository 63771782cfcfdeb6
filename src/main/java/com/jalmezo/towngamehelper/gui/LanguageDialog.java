/*
 * Offers a single-choice list of languages read from a LanguageDatabase and returns the chosen
 * language code. The selection starts from the previous code, or from the context's language when
 * that is empty, and each click replaces it. reopen opens the database and dismissal closes it, so
 * reopen must run before createView for the list to have rows.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.db.LanguageDatabase;
import com.jalmezo.towngamehelper.types.Language;

public final class LanguageDialog extends OkCancelDialog {

	private LanguageDatabase languageDb;
	private String selectedLanguage;
	private String[] languageCodes;
	/**
	 * Starts empty so the adapter gets a non-null array when no database is open.
	 */
	private String[] languageNames = new String[0];
	
	public LanguageDialog() {
		super();
	}
	
	public LanguageDialog(final OkCancelDialog.ResultCallback rc, String previous, Context context) {
		super("", rc);
		reopen(context);
		selectedLanguage = previous;
		if (TextUtils.isEmpty(selectedLanguage)) {
			selectedLanguage = Language.fromContext(context).code;
		}
	}
	
	public final void reopen(Context context) {
		// Closing the old handle first keeps only one database open across context changes.
		if (languageDb != null) {
			languageDb.close();
		}
		languageDb = new LanguageDatabase(context);
	}

	@Override
	public final View createView(LayoutInflater inflater) {		
		TGHApplication.trackAppView(R.string.screen_dialog_filter_language);
		final View view = inflater.inflate(R.layout.dialog_pref_language, null);
		final ListView languageList = (ListView) view.findViewById(R.id.listViewLanguageSelect);
		languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		final ArrayAdapter<String> adapter;
		if (languageDb != null) {
			// Rows show getLanguageNames(); clicks and preselection use getLanguageCodes() at the
			// same index, so both arrays must be parallel.
			languageNames = languageDb.getLanguageNames();
			languageCodes = languageDb.getLanguageCodes();
		}
			
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_checked, languageNames);
		
		languageList.setAdapter(adapter);
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Ignores clicks beyond the codes array, as when the names and codes differ in
				// length.
				if (languageCodes != null && position < languageCodes.length) {
					selectedLanguage = languageCodes[position];
				}
			}
		});
			
		if (languageCodes == null || languageCodes.length == 0) {
			return view;
		}
		
		// Checks the first row whose code equals selectedLanguage. With no match no row is
		// checked, yet getValue still returns that code.
		int i = 0;
		for (String code : languageCodes) {
			if (code.equals(selectedLanguage)) {
				languageList.setItemChecked(i, true);
				break;
			}
			++i;
		}
		return view;
	}

	@Override
	public final String getValue() {
		return selectedLanguage;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// An instance built without arguments and never reopened has no database to close.
		if (languageDb != null) {
			languageDb.close();
		}
		super.onDismiss(dialog);
	}

}
