/*
 * How a city was used in a turn. PlayedCity carries it through a Parcel by its constant name.
 */
package com.jalmezo.towngamehelper.types;

public enum PlayedState {
	Played,
	Skipped,
	PlayedByHint;
}
