package com.jalmezo.towngamehelper.types;

/**
 * Plain counters. Every field starts at zero, and there is no logic here.
 */
public final class GameStats {	
	public int cityCount;
	public int wonCount;
	public int lostCount;
	public int skipCount;
	public int hintCount;
	public long totalTime;
}
