/*
 * Builds a dialog with no title bar that shows the app's version name, tappable text that opens a
 * mail chooser for feedback, tappable text that opens the help activity on its license page, and
 * an OK button that closes it. Each time the dialog is created, a screen view is recorded. The
 * dialog ignores touches outside it, and its window background is cleared so that only the
 * inflated layout draws.
 */
package com.jalmezo.towngamehelper.gui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;

public final class AboutDialogFragment extends DialogFragment {
	private final String tag = "DialogAbout";

	//======================================================================================================
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialogAbout = new Dialog(getActivity());
		// -- setup all nessesary strings
		String version;
		//-- get version name from the manifest
		try {
			// Looks up this app's own package by name and prefixes its manifest versionName with
			// "Ver.".
			version = "Ver." + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.getMessage();
			// If the lookup fails, the version text view shows an empty string instead.
			version = "";
		}

		String emailTo = "feedback@mail.example";
		String emailSubject = "Feedback";
		String CHOOSER_MESSAGE = "Send mail...";

		//--------------------------------------------------------------------------------

		TGHApplication.trackAppView(R.string.screen_dialog_about);
		// -- Choose style
		dialogAbout.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every findViewById call below searches this layout, so the content view must be set
		// before them.
		dialogAbout.setContentView(R.layout.dialog_about);

		// -- Set version
		((TextView) dialogAbout.findViewById(R.id.textViewVersion)).setText(version);

		// -- add click listener for eMail
		TextView mailme = (TextView) dialogAbout.findViewById(R.id.textViewMailMe);
		mailme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mail = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email.
				mail.setType("message/rfc822");
				mail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
				mail.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				try {
					// If no app can take the chooser intent, a short toast is shown and the dialog
					// stays open.
					startActivity(Intent.createChooser(mail, CHOOSER_MESSAGE));
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), R.string.text_no_mail_clients, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// -- add click listener for link to the license
		TextView linkGPL = (TextView) dialogAbout.findViewById(R.id.textViewLicense);
		linkGPL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityHelp.class);
				Bundle params = new Bundle();
				// The help activity gets a boolean extra "LICENSE" set to true in place of a page
				// name.
				params.putBoolean("LICENSE", true);
				intent.putExtras(params);
				startActivity(intent);
			}
		});

		// -- Add action for ok button
		Button ok = (Button) dialogAbout.findViewById(R.id.buttonOk);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This calls the fragment's dismiss rather than the Dialog's, so the fragment
				// manager also drops the fragment.
				dismiss();
			}
		});
		// -- Disallow closing dialog by touching outside of it
		dialogAbout.setCanceledOnTouchOutside(false);

		dialogAbout.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return dialogAbout;
	}// End onCreateDialog
}
