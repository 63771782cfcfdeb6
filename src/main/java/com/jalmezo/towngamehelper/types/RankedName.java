/*
 * A name paired with a rank, sortable by that rank.
 */
package com.jalmezo.towngamehelper.types;

public final class RankedName implements Comparable {
	public RankedName() { }	
	
	public RankedName(String _name, int _rank) {
		name = _name;
		rank = _rank;
	}
	
	@Override
	public int compareTo(Object another) {
		RankedName other = (RankedName)another;
		// Sorts in ascending order, so rank 1 comes before rank 5. An argument that is not a
		// RankedName throws ClassCastException.
		return this.rank - other.rank;
	}
	
	public String name;
	public int rank;	
}
