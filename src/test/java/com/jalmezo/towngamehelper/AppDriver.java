package com.jalmezo.towngamehelper;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmezo.towngamehelper.db.AppSettingsDatabase;
import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.gui.ActivityMain;
import com.jalmezo.towngamehelper.gui.ActivitySplashScreen;

/** Test helper: drives the app under Robolectric as its user would. */
public final class AppDriver {

	private AppDriver() {
	}

	/** The app keeps process-wide singletons; each test starts a new process. */
	public static void reset() {
		setStatic(CityDatabase.class, "instance", null);
		setStatic(AppSettingsDatabase.class, "instance", null);
		setStatic(TGHApplication.class, "helper", null);
	}

	public static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper and the background tasks until done holds (20 s at most). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one and returns its intent. */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Builds the activity that the intent names and brings it to the resumed state. */
	public static ActivityController<? extends Activity> build(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the screen that the activity started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from) {
		return (T) build(nextStarted(from)).get();
	}

	/** Starts the launcher activity, lets the splash work finish and opens the screen it asks for. */
	public static ActivityController<ActivityMain> startMain() {
		Activity splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
		Intent main = nextStarted(splash);
		if (!ActivityMain.class.getName().equals(main.getComponent().getClassName())) {
			throw new AssertionError("splash opened " + main);
		}
		return Robolectric.buildActivity(ActivityMain.class, main).setup();
	}

	public static ActivityMain start() {
		return startMain().get();
	}

	/** The dialog shown under the tag, once it is there. */
	public static AlertDialog dialog(FragmentActivity a, String tag) {
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Presses a button of the dialog under the tag and waits for the dialog to go. */
	public static void answer(FragmentActivity a, String tag, int button) {
		dialog(a, tag).getButton(button).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) == null);
	}

	/** The text of the view with the id in an activity, a dialog or a view. */
	public static String text(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: parent instanceof AlertDialog ? ((AlertDialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The screen as text: the activity and the texts of its visible views. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(view.getClass().getSimpleName()).append(": ")
					.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
