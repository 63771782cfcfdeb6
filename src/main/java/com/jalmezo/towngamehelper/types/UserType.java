package com.jalmezo.towngamehelper.types;

/**
 * Kind of a player; the constant name is stored in users.type and parcelled.
 */
public enum UserType {
	None,
	LocalUser1,
	LocalUser2,
	Computer
}
