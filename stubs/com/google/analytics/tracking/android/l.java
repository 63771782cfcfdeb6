// Stand-in for Google Analytics v3 EasyTracker (obfuscated names as called): keeps nothing, sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class l {

	/** The single tracker. */
	public static l a;
	/** Activities started and not yet stopped. */
	public int b;
	/** Time of the last activity stop. */
	public long c;
	/** Clock. */
	public Clock d = new Clock() {
		@Override
		public long a() {
			return System.currentTimeMillis();
		}
	};
	/** Timer waiting for the next activity start. */
	public Timer e;
	/** Task of that timer. */
	public TimerTask f;

	public l(Context context) {
	}

	/** Activity start: cancels the pending timer and counts the activity. */
	public void a(Activity activity) {
		a();
		b++;
	}

	/** Cancels and drops the pending timer. */
	public void a() {
		if (e != null) {
			e.cancel();
			e = null;
		}
	}

	/** Send: drops the hit. */
	public void a(Map<String, String> hit) {
	}

	public interface Clock {
		long a();
	}

	/** Runs when no activity started again in time: does nothing. */
	public class a_2 extends TimerTask {
		@Override
		public void run() {
		}
	}
}
