package com.jalmezo.towngamehelper.types;

/**
 * LocalizedTexts with a level and a flag. New instances start at level 0 and disabled.
 */
public final class FlaggedText extends LocalizedTexts {
	public int level;
	public boolean enabled;
	
	public FlaggedText() {
		super();
		level = 0;
		enabled = false;		
	}	
}
