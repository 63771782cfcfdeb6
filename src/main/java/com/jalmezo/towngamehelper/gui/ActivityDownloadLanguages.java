/*
 * Shows the installed languages in a list and offers a spinner holding only the languages not yet
 * installed. The patch button downloads the chosen language through LanguageUpdater. The list's
 * context menu removes a language through a non-cancelable processing dialog. LanguageUpdater
 * reports each change through complete, which re-runs populateViews, so the cached languages and
 * languageItems arrays always match the positions shown on screen. The shared database is closed
 * in onDestroy.
 */
package com.jalmezo.towngamehelper.gui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.helpers.LanguageUpdater;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.LanguageInfo;

import java.util.Arrays;

/**
 * Lists installed languages and offers a spinner with only the languages not yet installed. Both
 * views are rebuilt whenever LanguageUpdater reports a change through complete.
 */
public class ActivityDownloadLanguages extends BaseTrackActivity implements AdapterView.OnItemSelectedListener, LanguageUpdater.Completable {

    /**
     * Cached by populateViews in list order; the delete handler indexes it by the list row, so it
     * must be reloaded whenever the list adapter is.
     */
    LanguageInfo[] languages;    
	private LanguageUpdater languageManager;
	
	/**
	 * Parallel to the spinner entries, so a spinner position maps directly to the Language to
	 * download.
	 */
	private Language[] languageItems;
	/**
	 * Stays null when nothing is missing or nothing is chosen, and then the patch button does
	 * nothing.
	 */
	private Language selectedLanguage;

	private final HelpMenuHandler optionsMenu = new HelpMenuHandler(this, "download_lang");

 
    static 
    {
    	 // Runs once when the class is initialized, before any instance exists; if the library
    	 // cannot load, class initialization fails with UnsatisfiedLinkError.
    	 System.loadLibrary("fastupdate");
    }
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_download_lang);
	    
		languageManager = new LanguageUpdater(this, getSupportFragmentManager(), this);        
		// Both tags are passed with the manager as callback, and they are the same tags used below
		// for download and removal, so dialogs from before a recreation can be matched to them.
		ProgressDialogFragment.update("DDAPT", languageManager.fragmentManager, languageManager.context, languageManager);
		ProgressDialogFragment.update("DLDT", languageManager.fragmentManager, languageManager.context, languageManager);
	    
		populateViews();
	    
		Button patch = (Button)findViewById(R.id.buttonTDownloadPatch);
	    patch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View src) {
				// The check runs first; without a connection the click does nothing else here.
				if(AppSettings.checkInternetConnection(ActivityDownloadLanguages.this))
				{
					if (selectedLanguage != null) {

						TGHApplication.trackEvent("Качает язык "
								+ selectedLanguage.name());

						languageManager.updateLanguage("DDAPT", selectedLanguage);						
					}
				}
			}
		});
	    
	}
	
	private void populateViews() {
        if (languageManager != null) {
            ListView listView = (ListView) findViewById(R.id.listViewExistedLangs);
            // Reloaded on every call, so after complete the cached array matches the freshly built
            // list.
            languages = languageManager.localDb.getLanguages();

            if (listView != null) {
                ArrayAdapter adapt = new ArrayAdapter(this, android.R.layout.simple_list_item_1, Arrays.asList(languageManager.localDb.getLanguageNames()));
                listView.setAdapter(adapt);
            }

            registerForContextMenu(listView);

            Spinner spinnerLangToDownload = (Spinner) findViewById(R.id.spinnerSelect);
            if (spinnerLangToDownload != null) {
                // сюда генерируем не список всех языков, а только недостающие
                languageItems = Language.excluding(languages);
                // With every language installed the spinner is empty and the selection is cleared,
                // so the button has nothing to download.
                if (languageItems == null || languageItems.length == 0) {
                    selectedLanguage = null;
                }

                ArrayAdapter adapter =
                        new ArrayAdapter(this, android.R.layout.simple_list_item_1, Arrays.asList(Language.namesOf(languageItems)));

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerLangToDownload.setAdapter(adapter);
                spinnerLangToDownload.setOnItemSelectedListener(this);
            }
        }
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
			    
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.context_menu_for_langs, menu);
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    switch (item.getItemId()) {
	        case R.id.item_menu_delete:
	        	if(languageManager != null && languages != null && languages.length != 0) {
	        		// ArrayAdapter returns the position as the item id, so id is the row index
	        		// into the cached languages array.
	        		LanguageInfo language = languages[(int)menuInfo.id];
	        		boolean canRemove = true;

	        		// the last installed language can't be removed
	        		if (languageManager.localDb != null) {
	        			// The count is read fresh from the database instead of the cache; an empty
	        			// or null result also blocks removal, but silently.
	        			LanguageInfo[] existed = languageManager.localDb.getLanguages();
	        			if (existed == null || existed.length == 0) {
	        				canRemove = false;
	        			} else if (existed.length == 1) {
	        				Toast.makeText(languageManager.context, R.string.text_cant_delete_all_languages, Toast.LENGTH_LONG).show();
	        				canRemove = false;
	        			}
	        		}

	        		if (canRemove) {
	        			// The task's title is formatted with the display name of the language
	        			// being removed.
	        			LanguageUpdater.PatchTask request = languageManager.new PatchTask(language,
	        					languageManager.context.getString(R.string.text_dialog_remove_language_title,
	        							Language.fromIndex(language.languageIndex).toString()));
	        			BaseDialogFragment dialog = new LanguageUpdater.ProcessingDialog(languageManager.context);
	        			dialog.setCurrentTask(request);
	        			dialog.deliverResult(languageManager);
	        			// Back presses cannot dismiss the dialog, so the removal task runs until
	        			// its own result is delivered to the manager.
	        			dialog.setCancelable(false);
	        			dialog.show(languageManager.fragmentManager, "DLDT");
	        		}
	        	}
	            return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}

	@Override
	public final void complete() {
		// Rebuilds both views after a download or removal finishes, which also refreshes the
		// cached arrays.
		populateViews();		
	}

	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the manager's database only when the activity is destroyed, because populateViews
		// still reads it while the activity is alive.
		if (languageManager != null)
			languageManager.closeDatabase();
	}

	// OnItemSelectedListener interface methods
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// remember the current selection
		if (position < languageItems.length && position >= 0)
			selectedLanguage = languageItems[position];
	}

	/**
	 * An empty or cleared spinner leaves no language to download.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
		selectedLanguage = null;
	}	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return optionsMenu.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return optionsMenu.onCreateOptionsMenu(menu);
    }
}
