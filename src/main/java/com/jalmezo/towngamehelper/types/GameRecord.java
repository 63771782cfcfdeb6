/*
 * Describes one played game: its number, table name, title, city filter, date, players, player
 * type, duration and difficulty. The no-argument constructor fills neutral defaults. The full
 * constructor takes the game settings and fetches the player id list.
 */
package com.jalmezo.towngamehelper.types;

import com.jalmezo.towngamehelper.db.AppSettingsDatabase;

import java.util.ArrayList;
import java.util.Date;

public final class GameRecord {		
	public int id;
	public int gameNumber;
	public String tableName;
	public String title;
	public CityFilter filter;
	public Date playedDate;
	public String helpHitCounts;
	public boolean finished;
	public ArrayList<Integer> playerIds;
	public PlayerType type;
	public int gameTime;
	public Difficulty difficulty;
	
	public GameRecord() {
		id = 0;
		gameNumber = 0;
		tableName = "";
		title = "";
		// An English filter starts with an EmptyFilter as its cached query and needs no Context.
		filter = new CityFilter(Language.ENGLISH);
		// Defaults to the moment of construction.
		playedDate = new Date();
		helpHitCounts = "";
		finished = false;
		playerIds = new ArrayList<Integer>();
		type = PlayerType.NONE;
		gameTime = 0;
		difficulty = Difficulty.NONE;		
	}

	/**
	 * id stays 0 and helpHitCounts stays null. Player ids are loaded from AppSettingsDatabase for
	 * the given type.
	 */
	public GameRecord(int _gameNumber, PlayerType _type, String _tableName, String _title, CityFilter _filter, Date _playedDate, int _gameTime, Difficulty _difficulty) {
		gameNumber = _gameNumber;
		type = _type;
		tableName = _tableName;
		title = _title;
		filter = _filter;
		playedDate = _playedDate;
		finished = false;
		playerIds = AppSettingsDatabase.getUserIds(_type);
		gameTime = _gameTime;
		difficulty = _difficulty;
	}
}
