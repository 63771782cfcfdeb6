/*
 * Opens the help activity; a non-empty helpPage is passed as extra "HA". It always reports the
 * request as handled.
 */
package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HelpLauncher {
	String helpPage;

	public final boolean openHelp(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(), ActivityHelp.class);
		if (helpPage != null && helpPage.length() != 0) {
			Bundle args = new Bundle();
			args.putString("HA", helpPage);
			intent.putExtras(args);
		}

		activity.startActivity(intent);
		return true;
	}// End openHelp
}
