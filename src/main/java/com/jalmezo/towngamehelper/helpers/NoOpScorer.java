/*
 * Scorer that drops every city score: getScore always returns 0, save does nothing and isNewRecord
 * is always false.
 */
package com.jalmezo.towngamehelper.helpers;

import com.jalmezo.towngamehelper.types.CityRow;

public final class NoOpScorer implements Scorer  {
	@Override
	public final void addCityScore(final CityRow city, int score) {
	}

	@Override
	public final int getScore() {
		return 0;
	}

	@Override
	public final void save() {
	}

	@Override
	public final boolean isNewRecord() {
		return false;
	}
}
