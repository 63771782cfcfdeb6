/*
 * Hosts one info fragment in R.id.fragment_info: a city when INFO_TYPE is 0, using the "CII" id,
 * or a country when it is 1, using "COI". The help page of the options menu is set to match. The
 * fragment is added only on a first creation; after recreation the fragment manager restores it.
 */
package com.jalmezo.towngamehelper.gui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.jalmezo.towngamehelper.R;

public class ActivityItemInfo extends FragmentActivity {

	private final HelpMenuHandler optionsMenu = new HelpMenuHandler(this, null);
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_info);
		
		if (findViewById(R.id.fragment_info) != null) {			
			if (savedInstanceState != null)
				return;
			
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// A missing INFO_TYPE reads as 0, so intents that put only "CII" get the city
				// view; any other value adds no fragment.
				int type = extras.getInt("INFO_TYPE");
				
				switch (type) {
				case 0:
					optionsMenu.helpPage = "info_city";
					
					int cityId = extras.getInt("CII");					
					CityInfoFragment cityFragment = new CityInfoFragment(cityId);
					cityFragment.setArguments(getIntent().getExtras());
	                getSupportFragmentManager().beginTransaction().add(R.id.fragment_info, cityFragment).commit();		
	                break;
	                
				case 1:
					optionsMenu.helpPage = "info_country";
					
					int countryId = extras.getInt("COI");					
					CountryInfoFragment countryFragment = new CountryInfoFragment(countryId);
					countryFragment.setArguments(getIntent().getExtras());
	                getSupportFragmentManager().beginTransaction().add(R.id.fragment_info, countryFragment).commit();
	                break;
				}
			}
		}
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		return optionsMenu.onOptionsItemSelected(item);
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		return optionsMenu.onCreateOptionsMenu(menu);
	}
}
