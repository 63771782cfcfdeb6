package com.jalmezo.towngamehelper.types;

/**
 * Plain counters. Every field starts at zero, and there is no logic here.
 */
public final class GameStats {	
	public int playedGames;
	public int playedTowns;
	public int usedHints;
	public int receivedHints;
	public int playedTime;
	public long userId;
}
