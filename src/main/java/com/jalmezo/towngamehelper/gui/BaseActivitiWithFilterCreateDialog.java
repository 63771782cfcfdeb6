/*
 * Base class for screens that work on a CityFilter and may ask the user to create one.
 * showCreateDialog opens a yes/no dialog that carries this activity. Yes opens a FilterDialog on a
 * fresh filter for the device language, using the subclass's listener; no calls onFilterChanged.
 * onCreate reattaches both dialogs after re-creation, and onDestroy resets the subclass's database
 * helper.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.helpers.BaseDatabaseHelper;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.Language;

public abstract class BaseActivitiWithFilterCreateDialog extends FragmentActivity {

	protected CityFilter filter;

	/**
	 * Static, so one value is shared by every instance; it is read each time the filter dialog
	 * opens.
	 */
	static boolean allowCountrySelection = true;

	public static final class CreateFilterDialog extends BaseDialog {

		/**
		 * The framework needs this no-argument form to re-create the fragment. data is then unset,
		 * and the guards below return early in that case.
		 */
		public CreateFilterDialog() {
			super();
		}

		public CreateFilterDialog(Context ctx, Object data) {
			super(ctx.getString(R.string.dialog_create_filter_question_title), ctx, data);
		}

		@Override
		public final void onPositive() {
			if (data == null || !(data instanceof BaseActivitiWithFilterCreateDialog)) {
				return;
			}
			final BaseActivitiWithFilterCreateDialog activity = (BaseActivitiWithFilterCreateDialog) data;
			// Stops the question dialog from being cancelled by back or an outside touch while the
			// filter dialog opens.
			setCancelable(false);
			final FilterDialog filterDialog = new FilterDialog(activity.createFilterListener(),
					new CityFilter(Language.fromContext(activity)), activity, allowCountrySelection);
			filterDialog.show(activity.getSupportFragmentManager(), "DFC");
		}

		@Override
		public final void onNegative() {
			if (data == null || !(data instanceof BaseActivitiWithFilterCreateDialog)) {
				return;
			}
			final BaseActivitiWithFilterCreateDialog activity = (BaseActivitiWithFilterCreateDialog) data;
			activity.onFilterChanged();
		}
	}

	public abstract OkCancelDialog.ResultCallback createFilterListener();

	public abstract BaseDatabaseHelper getDatabaseHelper();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filter = new CityFilter(Language.fromContext(BaseActivitiWithFilterCreateDialog.this));

		final FragmentManager fm = getSupportFragmentManager();
		// Passes the tag under which showCreateDialog adds the question dialog, with this activity
		// as both the context and the data.
		ContextDialog.refreshDialog("DAACFDOR", fm, this, this);
		// createFilterListener runs here, inside the base onCreate, so implementations cannot rely
		// on fields that the subclass sets later in its own onCreate.
		FilterDialog.rebind(fm, this, createFilterListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BaseDatabaseHelper dbHelper = getDatabaseHelper();
		// Subclasses may return null when they hold no helper.
		if (dbHelper != null) {
			dbHelper.onReset();
		}
	}

	public abstract void onFilterChanged();

	protected final void showCreateDialog() {
		final CreateFilterDialog cd = new CreateFilterDialog(this, this);
		cd.show(getSupportFragmentManager(), "DAACFDOR");
	}
}
