/*
 * Lists saved games of one player type, taken from the "GM" extra or computer when it is absent,
 * and starts ActivityGame with the chosen record. A tap only marks a row as selected; the Load
 * button then checks that the game's language is among those in LanguageDatabase and shows a toast
 * otherwise. A row's context menu deletes a saved game. The list is read again from
 * GameSessionStore on every resume and after each delete, and the store is closed in onDestroy.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.GameSessionStore;
import com.jalmezo.towngamehelper.db.LanguageDatabase;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.PlayerType;

import java.util.List;

public class ActivityLoadGame extends BaseTrackActivity {
	
	private ListView listView; 
	private SavedGamesAdapter adapter;
	private GameSessionStore gameStore;
	/**
	 * Player type of the games shown; its code goes to ActivityGame under "GM" and its source code
	 * keys the saved-state flag in AppSettings.
	 */
	private PlayerType playerType;
	private GameRecord[] savedGames;
	private List<Language> languages;
	
	/**
	 * Index into savedGames of the row last tapped, or -1 when none is selected.
	 */
	private int selectedIndex = -1;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
		setContentView(R.layout.activity_load_game);
		
		playerType = PlayerType.COMPUTER;
		
        Bundle extras = getIntent().getExtras();
        if (extras != null) {       	
        	int typeCode = extras.getInt("GM");
        	playerType = PlayerType.fromCode(typeCode);
        }        
		
		gameStore = GameSessionStore.open(playerType, this);
		
		LanguageDatabase db = new LanguageDatabase(this);
		languages = db.getLanguageList();	
		// An empty language list gets the default language added and is read again.
		if (languages.size() == 0) // create initial language
		{
			db.addDefaultLanguage();
			languages = db.getLanguageList();
		}			
		db.close();
		
		// When open returned null, no list listener, context menu or Load handler is set up.
		if (gameStore != null) {
			listView = (ListView) findViewById(R.id.listViewSavedGames);		
		    listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				
				public final void onItemClick(AdapterView<?> parent, View view, final int pos,
						long id) { 
					listView.setSelection(pos); 
					listView.setItemChecked(pos, true);
					selectedIndex = pos;
				}
			});	
	        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        registerForContextMenu(listView);
	        
	        Button button = (Button) findViewById(R.id.buttonLoadGame);
	        button.setOnClickListener(new Button.OnClickListener() {
				
				public final void onClick(View v) {	
					if (selectedIndex != -1) {
						// A game begun in a language that is no longer in the list cannot be
						// loaded; the toast names that language.
						if (languages.contains(savedGames[selectedIndex].filter.getLanguage())) {	
							Intent intent = new Intent(getApplicationContext(), ActivityGame.class);	
							Bundle bundle = new Bundle();
							bundle.putInt("GM", playerType.code);
					    	// ActivityGame receives the player type code and the record id, not
					    	// the record itself.
					    	bundle.putInt("LGI", savedGames[selectedIndex].id);
					    	intent.putExtras(bundle);			
							startActivity(intent);
						}
						else
							Toast.makeText(ActivityLoadGame.this, getString(R.string.text_game_was_started_on_lang_that_now_not_downloaded, 
									savedGames[selectedIndex].filter.getLanguage().toString()), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	@Override protected void onResume() {
		super.onResume();
		loadSavedGames();
	}

	private void loadSavedGames() {
		// The reloaded list has no checked row, so Load waits for a new tap.
		selectedIndex = -1;
		if (listView != null)
			if (gameStore != null) {
				savedGames = gameStore.getSavedGames();
				// A null result clears the list and sets the saved-state flag for this player type
				// to true.
				if (savedGames == null) { 
					listView.setAdapter(null);
					AppSettings.setGameStateSaved(true, playerType.getSourceCode(), this); 
				}
				else {
					adapter = new SavedGamesAdapter(this, savedGames);
					listView.setAdapter(adapter);
				}
			}
	}	
	
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.context_menu_for_langs, menu);
	}

	@Override public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

	    switch (item.getItemId()) {
	    case R.id.item_menu_delete:
	    	if (gameStore != null) {
	    		// The row's adapter id is used as the index into savedGames.
	    		gameStore.deleteSavedGame(savedGames[(int) info.id].id);
	    		// When the deleted record was the last entry of the array, e.g. id 2 of 3 records,
	    		// the same saved-state flag is set as for an empty list before the list is
	    		// reloaded.
	    		if (savedGames.length == info.id + 1) // last index
	    		{
	    			AppSettings.setGameStateSaved(true, playerType.getSourceCode(), this); 
	    		}
	    		loadSavedGames();
	    	}
	      return true;
	    default:
	      return super.onContextItemSelected(item);
	    }
	}
	
	/**
	 * The store stays open for the activity's whole life so resumes and deletes can reuse it.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		
		if (gameStore != null)
			gameStore.close(); 
	}
}
