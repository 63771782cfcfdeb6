// Stand-in for the crash reporter (obfuscated name as called): reports nothing.
package com.b.a;

public class a_2 {

	public static void a(Throwable throwable) {
	}
}
