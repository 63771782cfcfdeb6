// Stand-in for the crash reporter's start-up (obfuscated name as called): starts nothing.
package a.a.a.a;

import android.content.Context;

public class c {

	public static void a(Context context, com.b.a.a_2 kit) {
	}
}
