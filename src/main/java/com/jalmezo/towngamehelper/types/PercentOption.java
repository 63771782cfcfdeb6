/*
 * Option item for a percentage. The label shows the number with " %", e.g. "50 %", and the value
 * is the name.
 */
package com.jalmezo.towngamehelper.types;

public final class PercentOption implements Comparable, LabeledValue {
	private final String name;
	private final int percent;	
	private final String display;
	
	@Override
	public int compareTo(Object another) {
		// Subtracting this from the other puts higher percents first, e.g. 80 before 20. An
		// argument that is not a PercentOption throws ClassCastException.
		return ((PercentOption)another).percent - this.percent;
	}
	
	public PercentOption(String _name, int _percent) {
		name = _name;
		percent = _percent;
		display = String.valueOf(_percent) + " %";
	}
	
	@Override
	public String getLabel() {
		return display;
	}
	
	@Override
	public String getValue() {
		return name;
	}
}
