/*
 * Keeps process-wide static references to the application and to the object in l.a, and offers
 * static helpers that report activity starts and stops and send hits built as key/value pairs.
 * onCreate must run first, since it sets app and tracker; it also installs a default
 * uncaught-exception handler that chains to the one it replaces.
 */
package com.jalmezo.towngamehelper;

import a.a.a.a.c;

import android.app.Activity;
import android.app.Application;

import com.google.analytics.tracking.android.l;
import com.google.analytics.tracking.android.t;
import com.google.analytics.tracking.android.z;
import com.jalmezo.towngamehelper.helpers.AdRemover;

import java.util.Timer;

public class TGHApplication extends Application {
	

	private static TGHApplication app;
	private static AdRemover helper;
	private static l tracker;
	
	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		c.a(this, new com.b.a.a_2());
		// Creates l.a only when none exists yet, so a second call keeps the first instance.
		if(l.a == null) {
			l.a = new l(this);
		}		
		tracker = l.a;

		// Captured before the replacement below is installed; reading it afterwards would return
		// the new handler, which would then forward to itself.
		final Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

		Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
		    @Override
		    public final void uncaughtException(Thread thread, Throwable ex) {
					boolean isFromStartApp = false;
					for (StackTraceElement stackTraceElement : ex.getStackTrace()) {
						if (stackTraceElement.toString().contains("startapp")) {
							isFromStartApp = true;
							break;        				
						}
					}
					if (isFromStartApp) {
	        	com.b.a.a_2.a(new Exception("StartApp thrown an exception.",ex));
					}
					// Exceptions on threads named "AdWorker" are reported and swallowed, so they
					// never reach the previous handler; any other thread's exception is forwarded,
					// even one already reported for containing "startapp".
					if (thread.getName().startsWith("AdWorker")) {
	        	com.b.a.a_2.a(new Exception("AdWorker thread thrown an exception.",ex));
					} else {
		        if (defaultUEH != null) {
		        	defaultUEH.uncaughtException(thread, ex); 
		        }
		        else {
		        	throw new RuntimeException("No default uncaught exception handler.",ex);
		        }    					
					}
		    }
		};
		 Thread.setDefaultUncaughtExceptionHandler(handler);
	    	    		

	}
 
	 public static synchronized void reportActivityStart(Activity activity) {
		 if (tracker != null) {
			 tracker.a(activity);
		 }
	 }

	public static synchronized void reportActivityStop() {
		if (tracker != null) {
			l activeTracker = tracker;
			t.a().a(t.a_2.EASY_TRACKER_ACTIVITY_STOP);
			// Clamped at zero so a stop without a matching start cannot leave the count negative.
			activeTracker.b--;
			activeTracker.b = Math.max(0, activeTracker.b);
			activeTracker.c = activeTracker.d.a();
			// After the last started activity stops, schedule a timer task one second later.
			if (activeTracker.b == 0) {
				activeTracker.a();
				activeTracker.f = activeTracker.new a_2();
				activeTracker.e = new Timer("waitForActivityStart");
				activeTracker.e.schedule(activeTracker.f, 1000L);
			}
		}
	}
	
	private static synchronized void sendHit(z hit) {
		if (tracker != null) {
			tracker.a(hit.a());
		}
	}

	public static void trackAppView(int viewResStringId) {
		if (tracker != null) {
			t.a().a(t.a_2.CONSTRUCT_APP_VIEW);

			z hit = new z();

			hit.a("&t", "appview");

			// Sends a hit of type "appview" with "&cd" set to the resolved string; app is only set
			// by onCreate.
			sendHit(hit.a("&cd", app.getString(viewResStringId)));
		}
	}

	public static void trackEvent(String eventStr) {
		t.a().a(t.a_2.CONSTRUCT_EVENT);

		z hit = new z();

		hit.a("&t", "event");
		// Every event uses the same fixed "&ec" and "&ea" values; only the "&el" label varies.
		hit.a("&ec", "Основные");
		hit.a("&ea", "Действия");
		hit.a("&el", eventStr);
		hit.a("&ev", null);

		sendHit(hit);
	}
	
	public static void trackEventFromResource(int eventResStringId) {
		trackEvent(app.getString(eventResStringId));
	}


	public static AdRemover getHelper() {
		if (helper == null) {
			helper = new AdRemover(app);
		}
		return helper;
	}

}
