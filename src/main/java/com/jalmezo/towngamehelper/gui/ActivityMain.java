/*
 * Main menu screen: three buttons open ActivityMenu in the directories, game helper or game mode,
 * and a fourth starts ActivityResultsList. Pressing back asks through ExitDialog before leaving,
 * and a yes answer may first show a StartApp ad. Activity results go to the application's helper
 * first and reach the base class only when it does not handle them. The options menu is delegated
 * to MenuHandler and refreshed on each resume.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class ActivityMain extends AdSupportActivity {

	private final MenuHandler menuHelper = new MenuHandler(this);
	/**
	 * Tag under which the exit dialog is shown and under which onCreate finds it again after
	 * recreation.
	 */
	private String exitDialogTag = "EXIT_GAME_DIALOG_TAG";
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// An exit question restored by the system gets this activity as its data.
		ContextDialog.refreshDialog(exitDialogTag, getSupportFragmentManager(), this, this);
		
		// The banner ad controller is bound to the content root once the layout is set.
		adController = new BannerAdHelper(findViewById(android.R.id.content), this);
		
		findViewById(R.id.buttonInformation).setOnClickListener(new View.OnClickListener() {			
			public final void onClick(View v) { ActivityMenu.openMenu(ActivityMenu.MenuMode.MENU_DIRECTORIES, ActivityMain.this); } });			
		findViewById(R.id.buttonGameHelperMode).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) { ActivityMenu.openMenu(ActivityMenu.MenuMode.MENU_GAME_HELPER, ActivityMain.this); } });
		findViewById(R.id.buttonGame).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) { ActivityMenu.openMenu(ActivityMenu.MenuMode.MENU_GAME, ActivityMain.this); } });
		findViewById(R.id.buttonResults).setOnClickListener(new View.OnClickListener() {			
			public final void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ActivityResultsList.class);				
				startActivity(intent);
			}
		});
	}
	
    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if (!TGHApplication.getHelper().handleActivityResult(requestCode, resultCode, intent))
    		super.onActivityResult(requestCode, resultCode, intent);
    }
    
	@Override public void onResume()
    {
        super.onResume();
        menuHelper.updateMenu();
    }

	@Override public boolean onOptionsItemSelected(MenuItem item) { return menuHelper.onOptionsItemSelected(item); }
	@Override public boolean onCreateOptionsMenu(Menu menu) { return menuHelper.onCreateOptionsMenu(menu); }
	
	/**
	 * Lets ExitDialog run the default back handling, since onBackPressed is overridden to show the
	 * dialog instead.
	 */
	public final void superBackPressed() { super.onBackPressed(); }
	@Override public void onBackPressed() {
		new ExitDialog(getString(R.string.exit_app_question), this, this).show(getSupportFragmentManager(), exitDialogTag);
	}

	public static final class ExitDialog extends BaseDialog {
		
		// used by the system to restore the dialog; onCreate sets data again
		public ExitDialog() {
		}
		
		public ExitDialog(String message, Context context, Object sourceActivity) {
			super(message, context, sourceActivity);
		}
		
		@Override public final String getMessage() {
			// The no-argument constructor leaves the message empty, so it is read again here.
			return context.getString(R.string.exit_app_question);
		}

		/**
		 * Yes shows the StartApp back-press ad only when AppSettings reports no ad shown, then
		 * runs the default back handling on the activity held in data.
		 */
		@Override public final void onPositive() {
			if (!AppSettings.isAdShown(getActivity())) 
				StartAppAd.onBackPressed(getActivity());
			
			((ActivityMain)data).superBackPressed();		
			dismiss();
		}

		/**
		 * No only closes the dialog, and the app stays open.
		 */
		@Override public final void onNegative() {			
			dismiss();
		}
		
	}
}
