/*
 * Parses one token to an Integer for DatabaseUtils.parseList, turning unparsable text into 0.
 */
package com.jalmezo.towngamehelper.db;

public final class IntegerParser implements DatabaseUtils.StringParser<Integer> {

	private static Integer  parseInteger(String str) {
		try {
			return Integer.parseInt(str);							
		}

		catch (NumberFormatException e) {
			// Returning 0 here means parseList never drops a token from this parser.
			return 0;
		}
	}

	@Override
	public Integer parse(String string) {
		return parseInteger(string);
	}


}
