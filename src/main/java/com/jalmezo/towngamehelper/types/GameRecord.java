package com.jalmezo.towngamehelper.types;

import com.jalmezo.towngamehelper.db.AppSettingsDatabase;

import java.util.ArrayList;
import java.util.Date;

public final class GameRecord {		
	public int gameNumber;
	public int roundNumber;
	public String title;
	public String description;
	public CityFilter filter;
	public Date playedDate;
	public String note;
	public boolean finished;
	public ArrayList<Integer> playerIds;
	public PlayerType type;
	public int gameTime;
	public Difficulty difficulty;
	
	/**
	 * Defaults are an English filter, the current time, and NONE for both type and difficulty.
	 */
	public GameRecord() {
		gameNumber = 0;
		roundNumber = 0;
		title = "";
		description = "";
		filter = new CityFilter(Language.ENGLISH);
		playedDate = new Date();
		note = "";
		finished = false;
		playerIds = new ArrayList<Integer>();
		type = PlayerType.NONE;
		gameTime = 0;
		difficulty = Difficulty.NONE;		
	}

	/**
	 * gameNumber stays 0 and note stays null. Player ids are loaded from AppSettingsDatabase for
	 * the given type.
	 */
	public GameRecord(int _roundNumber, PlayerType _type, String _title, String _description, CityFilter _filter, Date _playedDate, int _gameTime, Difficulty _difficulty) {
		roundNumber = _roundNumber;
		type = _type;
		title = _title;
		description = _description;
		filter = _filter;
		playedDate = _playedDate;
		finished = false;
		playerIds = AppSettingsDatabase.getUserIds(_type);
		gameTime = _gameTime;
		difficulty = _difficulty;
	}
}
