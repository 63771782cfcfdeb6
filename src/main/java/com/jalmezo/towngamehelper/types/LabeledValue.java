/*
 * Option items expose a text to show and a value to store.
 */
package com.jalmezo.towngamehelper.types;

public interface LabeledValue {
	String getLabel();
	String getValue();
}
