/*
 * Concrete helper whose game database is a new GameDataDatabase on every openDatabase call,
 * returning null after a toast if it cannot be opened. checkForUpdate fills the per-letter counts
 * while they are empty. A non-cancelable WaitDialog runs DatabaseUpdateTask, which counts cities
 * by letter in the city database, stores the counts in the game database and then refreshes
 * letterAdapter.
 */
package com.jalmezo.towngamehelper.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.support.v4.app.FragmentManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.GameDataDatabase;
import com.jalmezo.towngamehelper.gui.BackgroundTask;
import com.jalmezo.towngamehelper.gui.ProgressDialogFragment;
import com.jalmezo.towngamehelper.types.CityFilter;

public final class LocalDatabaseHelper extends BaseDatabaseHelper {

	/**
	 * Refreshed after the per-letter counts are rebuilt, if set.
	 */
	public BaseAdapter letterAdapter = null;
	
	public LocalDatabaseHelper(Context context, FragmentManager fragmentManager, CityFilter filter, boolean useFragments) {
		super(context,fragmentManager,filter,useFragments);
		// With fragments in use, the game database is flushed once at construction and closed
		// again.
		if (useFragments) {
			GameDataDatabase db = openDatabase();
			if (db!=null) {
				db.flush();
				db.close();
			}
		}
	}
	
	public static final class WaitDialog extends ProgressDialogFragment {

		public WaitDialog() {
			super();
		}

		public WaitDialog(final Context context) {
			super(context);
		}

		@Override
		public final ProgressDialog createProgressDialog(final ProgressDialog dialog,
				final Context context) {
			dialog.setMessage(context.getResources().getString(
					R.string.text_please_wait));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}

	public final void startUpdate() {
		ProgressDialogFragment.update(fragmentManager, context, this);
	}

	/**
	 * Rebuilds the stored per-letter city counts. helper is set through setResult; without it,
	 * compute stores nothing and setArgs refreshes nothing.
	 */
	private final class DatabaseUpdateTask extends BackgroundTask<Void> {
		
		private LocalDatabaseHelper helper;
		private final String title;
		
		public DatabaseUpdateTask (String title) {
			this.title = title;
		}

		@Override
		public final Object compute() {
			if (helper!=null) {
				// Letters come from the filter's language and are stored together with the counts
				// from countByLetter. A cancellation after counting skips the write.
				Character[] letters = helper.filter.getLanguage().flagChars;
				int[] counts = helper.dbHelper.countByLetter();
				if (!isCancelled()) {
					GameDataDatabase base = helper.openDatabase();
					if (base!=null) {
						base.setLetterCounts(letters, counts);
						base.close();
					}
				}
			}
			return null;
		}
	
		@Override
		public final void setArgs(final Object result) {
			if (helper!=null && helper.letterAdapter!=null)
				helper.letterAdapter.notifyDataSetChanged();
		}
	
		@Override
		public final void setResult(final Object result) {
			if (result instanceof LocalDatabaseHelper) {
				this.helper = (LocalDatabaseHelper)result;
			}
		}
	
		@Override
		public final Object getResult() {
			return helper;
		}

		@Override
		public final String getTitle() {
			return title;
		}
	}
	
	public final void checkForUpdate() {
		GameDataDatabase base = openDatabase();
		if (base!=null) {
			// Runs the rebuild only while no counts are stored, so later calls just open and close
			// the database.
			if (base.isLetterCountsEmpty()) {
				ProgressDialogFragment waitDialog = 
							new WaitDialog(context);
				waitDialog.setCurrentTask(new DatabaseUpdateTask(
						context.getString(R.string.text_prepearing)));
				waitDialog.deliverResult(this);
				waitDialog.setCancelable(false);
				waitDialog.show(fragmentManager, ProgressDialogFragment.tag);
			}
			base.close();
		}
	}

	/**
	 * Callers receive a new database object to close after use. A null return means opening failed
	 * and a toast has already been shown.
	 */
	@Override
	public final GameDataDatabase openDatabase() {
		GameDataDatabase localdb;
		try	{
			localdb = new GameDataDatabase(context);
		} catch (SQLException se) {
			se.printStackTrace();
			Toast.makeText(context, R.string.error_database_open, Toast.LENGTH_SHORT).show();
			localdb = null;
		}
		return localdb;
	}
}
