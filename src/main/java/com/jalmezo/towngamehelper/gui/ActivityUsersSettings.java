package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.AppSettingsDatabase;
import com.jalmezo.towngamehelper.database.UsersTable;
import com.jalmezo.towngamehelper.types.UserInGame;

import java.util.ArrayList;

/**
 * Activity for entering user's names and choosing colors.
 * 
 */
public class ActivityUsersSettings extends FragmentActivity {

	/**
	 * Each item shows a color name and a swatch of that color, in both the closed spinner and the
	 * dropdown.
	 */
	public final class ColorSpinnerAdapter extends ArrayAdapter<Object> {
		public ColorSpinnerAdapter(Context context, Object[] objects) {
			super(context, R.string.color_black, objects);
		}

		@Override
		public final View getDropDownView(int pos, View convertView, ViewGroup parent) {
			return createItemView(pos, parent);
		}

		@Override
		public final View getView(int pos, View convertView, ViewGroup parent) {
			return createItemView(pos, parent);
		}

		/**
		 * Relies on colorNames and colorValues sharing indexes: position 1 is R.string.color_red
		 * and R.color.color_red.
		 */
		private View createItemView(int pos, ViewGroup parent) {
			final View view = getLayoutInflater().inflate(R.layout.item_color_select, parent, false);
			((TextView) view.findViewById(android.R.id.text1)).setText(colorNames[pos]);
			final ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(
					colorValues.get(pos)));
			((ImageView) view.findViewById(R.id.colorImg)).setImageDrawable(colorDrawable);
			return view;
		}
	}

	/**
	 * Order must match the colorValues entries added in onCreate.
	 */
	private final Integer[] colorNames = new Integer[] { R.string.color_black,
															R.string.color_red,
															R.string.color_green,
															R.string.color_blue };

	private final ArrayList<Integer> colorValues = new ArrayList<Integer>();

	private AppSettingsDatabase gameRepository;

	private Spinner colorPicker2;

	private Spinner colorPicker1;

	private EditText nameInput1;

	private EditText nameInput2;

	private final HelpMenuHandler menuDelegate;

	public ActivityUsersSettings() {
		super();
		menuDelegate = new HelpMenuHandler(this, "user_settings");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_users_settings);
		// Same order as colorNames; indexOf below maps a stored color resource id back to a
		// spinner position.
		colorValues.add(R.color.color_black);
		colorValues.add(R.color.color_red);
		colorValues.add(R.color.color_green);
		colorValues.add(R.color.color_blue);

		gameRepository = AppSettingsDatabase.getInstance(this);

		final UserInGame userOne = gameRepository.getUser(UsersTable.USER_COLOR_0);
		nameInput1 = (EditText) findViewById(R.id.enterUserName1);
		nameInput1.setText(userOne.userName);
		colorPicker1 = (Spinner) findViewById(R.id.colorPicker1);
		ArrayAdapter<Object> adapter = new ColorSpinnerAdapter(this, colorValues.toArray());
		colorPicker1.setAdapter(adapter);
		// colorId is matched against the color resource ids; a value not among the four gives -1
		// from indexOf.
		colorPicker1.setSelection(colorValues.indexOf(userOne.colorId));

		final UserInGame userTwo = gameRepository.getUser(UsersTable.USER_COLOR_1);
		nameInput2 = (EditText) findViewById(R.id.enterUserName2);
		nameInput2.setText(userTwo.userName);
		colorPicker2 = (Spinner) findViewById(R.id.colorPicker2);
		ArrayAdapter<Object> adapter2 = new ColorSpinnerAdapter(this, colorValues.toArray());
		colorPicker2.setAdapter(adapter2);
		colorPicker2.setSelection(colorValues.indexOf(userTwo.colorId));

		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String userName = nameInput1.getText().toString();
				// The selected item is an Integer resource id from colorValues, so this is its
				// decimal string.
				String colorName = colorPicker1.getSelectedItem().toString();
				gameRepository.updateUserNameAndColor(UsersTable.USER_COLOR_0, userName, colorName);

				userName = nameInput2.getText().toString();
				colorName = colorPicker2.getSelectedItem().toString();
				gameRepository.updateUserNameAndColor(UsersTable.USER_COLOR_1, userName, colorName);

				// Both users are written before closing; names are stored as typed, an empty field
				// as an empty string.
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuDelegate.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return menuDelegate.onCreateOptionsMenu(menu);
	}

}
