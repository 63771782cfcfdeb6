/*
 * Keeps one SQLite database of cities and countries, rebuilt from gzip chunks in the app's assets,
 * and answers the game's city and country queries against it. The first getInstance call checks
 * the file's presence and stored version: a missing or outdated file is rebuilt by
 * UnpackDatabaseTask, otherwise CheckDatabaseTask drops language entries that have no cities. Each
 * task runs under a retained progress fragment when a splash fragment is found, under a plain
 * progress dialog when only a FragmentManager is given, or is started directly with a toast. After
 * preparation, checkLanguagePacks chooses between downloading, patching or asking about language
 * packs, and openMain marks the data ready and leaves the splash screen. Every query method reads
 * the language and SQL filter from settings, and on SQLException it calls logError and returns an
 * empty, zero or null fallback.
 */
package com.jalmezo.towngamehelper.db;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.database.CityDao;
import com.jalmezo.towngamehelper.database.CountryDao;
import com.jalmezo.towngamehelper.database.SqlFilter;
import com.jalmezo.towngamehelper.gui.ActivityMain;
import com.jalmezo.towngamehelper.gui.AppSettings;
import com.jalmezo.towngamehelper.gui.BackgroundTask;
import com.jalmezo.towngamehelper.gui.ContextDialog;
import com.jalmezo.towngamehelper.gui.BaseDialog;
import com.jalmezo.towngamehelper.gui.ProgressDialogFragment;
import com.jalmezo.towngamehelper.gui.SplashFragment;
import com.jalmezo.towngamehelper.gui.TaskProgressFragment;
import com.jalmezo.towngamehelper.helpers.DataMigrator;
import com.jalmezo.towngamehelper.helpers.LanguageFileStore;
import com.jalmezo.towngamehelper.helpers.LanguageUpdater;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.CityRow;
import com.jalmezo.towngamehelper.types.Country;
import com.jalmezo.towngamehelper.types.SelectableCountry;
import com.jalmezo.towngamehelper.types.FlaggedText;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.LanguageInfo;
import com.jalmezo.towngamehelper.types.LanguageOption;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * Normally used as a singleton held in the static instance field. The second, two-argument
 * constructor builds a separate instance that only opens the DAOs and is never stored in that
 * field.
 */
public final class CityDatabase extends BaseDatabase {


	/* Static members */


	private static final int DATABASE_VERSION = 24;
	/**
	 * Comes from getReadableDatabase in openDaos and is shared by both DAOs. close() releases it.
	 */
	public SQLiteDatabase database;
	private final String dbPath;
	private final String dbFileName;
	/**
	 * Gives the language and SQL filter that each query method reads first. getInstance replaces
	 * it on every call to an existing instance.
	 */
	public CityFilter settings;
	public Context currentContext;
	public FragmentManager fragmentManager;
	private CountryDao countryDao;
	private CityDao cityDao;
	/**
	 * Created lazily by getUpdater. CheckDatabaseTask closes it and sets it to null, so the next
	 * getUpdater call builds a new one.
	 */
	LanguageUpdater updater;

	/**
	 * Set by needsPreparation when the stored version differs. Only the progress message depends
	 * on it.
	 */
	private boolean upgrading = false;
	/**
	 * While suspended is true, checkLanguagePacks does no work and only sets running to true. A
	 * full pass sets running back to false.
	 */
	public boolean suspended = false;
	public boolean running = false;
	/**
	 * Read and set through the synchronized isDataReady and markReady, but checkLanguagePacks and
	 * CheckDatabaseTask also assign it directly.
	 */
	private boolean dataReady = false;


	/* Constructor, Singleton */


	private static CityDatabase instance;

	private CityDatabase(Context context, FragmentManager fragmentManager, CityFilter settings) throws IOException, SQLException {
		super(context, "cities.db3", DATABASE_VERSION);

		this.currentContext = context;
		this.fragmentManager = fragmentManager;
		dbFileName = "cities.db3";
		dbPath = currentContext.getDatabasePath(dbFileName).getPath();
		this.settings = settings;

		// needsPreparation must run first: it deletes an outdated file and sets upgrading, which
		// the message below depends on.
		if (needsPreparation()) { // needs to create or upgrade database
			// Opening and closing once through the helper makes it create the database file, with
			// onCreate doing nothing. The unpack task then overwrites that file with the extracted
			// copy.
			getReadableDatabase().close();

			DatabaseTask fragment = null;
			final String messageText = upgrading ?
					currentContext.getString(R.string.text_progress_database_update) :
					currentContext.getString(R.string.text_progress_database_prepare);
			fragment = new UnpackDatabaseTask(messageText);
			if (fragmentManager != null) {
				// setResult gives the task this instance, so its compute and setArgs can write the
				// file and go on to checkLanguagePacks.
				final SplashFragment splashFragment = (SplashFragment) fragmentManager.findFragmentByTag("FragmentSplash");
				if (splashFragment != null) {
					// retained ProgressDialog fragment for Splash screen
					TaskProgressFragment progressFragment = new TaskProgressFragment();
					progressFragment.setTask(fragment);
					fragment.setResult(this);
					progressFragment.setTargetFragment(splashFragment, 0);

					fragmentManager.beginTransaction()
							.add(progressFragment, "TaskHolderRetainedFragmentForSplashScreen")
							.commit();
				} else {
					// ProgressDialog simple fragment
					final ProgressDialogFragment progressDialogFragment = new ExtractionProgressTask(currentContext);
					progressDialogFragment.setTask(fragment);
					fragment.setResult(this);
					progressDialogFragment.setCancelable(false);
					progressDialogFragment.show(fragmentManager, "EFAT");
				}
			} else {
				// With no FragmentManager there is no progress UI. The task is started directly
				// with run(), and only a toast tells the user.
				Toast.makeText(currentContext, R.string.text_toast_database_preparation_started, Toast.LENGTH_LONG).show();
				fragment.setResult(this);
				fragment.run();
			}
		} else {
			// The file is present and current, so the DAOs open now and the check task can count
			// cities per language through them.
			openDaos();

			DatabaseTask fragment = null;
			final String messageText = currentContext.getString(R.string.text_progress_database_check);
			fragment = new CheckDatabaseTask(messageText);
			if (fragmentManager != null) {
				final SplashFragment splashFragment = (SplashFragment) fragmentManager.findFragmentByTag("FragmentSplash");
				if (splashFragment != null) {
					// retained ProgressDialog fragment for Splash screen
					TaskProgressFragment progressFragment = new TaskProgressFragment();
					progressFragment.setTask(fragment);
					fragment.setResult(this);
					progressFragment.setTargetFragment(splashFragment, 0);

					fragmentManager.beginTransaction()
							.add(progressFragment, "TaskHolderRetainedFragmentForSplashScreen")
							.commit();
				} else {
					// ProgressDialog simple fragment
					final ProgressDialogFragment progressDialogFragment = new PrepareProgressTask(currentContext);
					progressDialogFragment.setTask(fragment);
					fragment.setResult(this);
					progressDialogFragment.setCancelable(false);
					progressDialogFragment.show(fragmentManager, "CHDT");
				}
			} else {
				Toast.makeText(currentContext, R.string.text_toast_database_preparation_started, Toast.LENGTH_LONG).show();
				fragment.run();
			}
		}
	}

	/**
	 * Skips every preparation step and check, and only opens the DAOs. openOrCreate uses it when
	 * the stored version already matches.
	 */
	private CityDatabase(Context context, CityFilter settings) throws SQLException {
		super(context, "cities.db3", DATABASE_VERSION);

		this.currentContext = context;
		dbFileName = "cities.db3";
		dbPath = currentContext.getDatabasePath(dbFileName).getPath();
		this.settings = settings;
		openDaos();
	}

	/**
	 * Uses a fresh default CityFilter as settings.
	 */
	public static CityDatabase getInstance(Context context, FragmentManager fragmentManager) {
		return getInstance(context, fragmentManager, new CityFilter());
	}

	/**
	 * The first call constructs the singleton and may start preparation. Later calls only rebind
	 * settings, context and fragment manager. On IOException or SQLException a toast is shown and
	 * the instance is left unchanged, so the first call returns null in that case.
	 */
	public static CityDatabase getInstance(Context context, FragmentManager fragmentManager, CityFilter settings) {
		try {
			if (instance == null) {
				instance = new CityDatabase(context, fragmentManager, settings);
			} else {
				instance.settings = settings;
				instance.currentContext = context;
				instance.fragmentManager = fragmentManager;
			}
		} catch (IOException e) {
			com.b.a.a_2.a(e);
			Toast.makeText(context, R.string.error_database_creation, Toast.LENGTH_SHORT).show();
		} catch (SQLException e) {
			com.b.a.a_2.a(e);
			Toast.makeText(context, R.string.error_database_open, Toast.LENGTH_SHORT).show();
		}
		return instance;
	}

	/**
	 * Reads the stored version through DatabaseUtils. For example, version 23 against
	 * DATABASE_VERSION 24 goes through getInstance, which rebuilds the file. A matching version
	 * returns a new non-singleton instance.
	 */
	public static CityDatabase openOrCreate(Context context, FragmentManager fragmentManager, CityFilter settings) {
		return DatabaseUtils.openDatabase("cities.db3", context).getVersion() != DATABASE_VERSION
				? getInstance(context, fragmentManager, settings)
				: new CityDatabase(context, settings);
	}


	/* Database state control methods */


	public final void checkLanguagePacks() {
		// Runs after preparation to decide what to do with language packs: force a download, ask
		// first, patch the default language from a stored archive, ask about patching, or open the
		// main screen.
		if (!suspended) {
			boolean needsForcedDownload;
			// True when exactly one language is installed and the device default is not English.
			// For example, a German device with only English installed needs its local pack.
			boolean notEnoughLanguages = getUpdater().localDb.getLanguages().length == 1 && Language.getDefault() != Language.ENGLISH;
			needsForcedDownload = notEnoughLanguages;

			// This branch runs when the device is offline or no download is forced. The final else
			// branch starts the download at once when the device is online and one is forced.
			if (!AppSettings.isNetworkAvailable(currentContext) || !needsForcedDownload) {
				List<Language> languages = getUpdater().localDb.getLanguageList();
				// A download is forced but the device is offline, so the user is asked through
				// DownloadLangDialog. Without a FragmentManager nothing is shown.
				if (needsForcedDownload) {
					//force downloading of at least default local language
					if (fragmentManager != null) {
						new DownloadLangDialog(currentContext, this).show(fragmentManager, "QADLLD");
					}
				} else {
					// With no languages listed, the updater's database is opened and the app goes
					// straight to the main screen.
					if (languages.size() == 0) {
						getUpdater().openDatabase();
						dataReady = true;
						openMain();
					} else if (languages.size() > 1) {
						Language default_lang = Language.getDefault();
						// This path applies only when exactly English and a default language other
						// than English are present. Any other set of two or more languages leads to
						// the patch question.
						if (languages.size() == 2 && default_lang != Language.ENGLISH && languages.contains(Language.ENGLISH) && languages.contains(default_lang)) {
							// Finds the stored info for the default language, since its version
							// picks both the language file and the archive used for the patch.
							LanguageInfo[] infos = getUpdater().localDb.getLanguages();
							LanguageInfo default_info = null;
							for (LanguageInfo info : infos) {
								if (Language.fromIndex(info.languageIndex) == default_lang) {
									default_info = info; // we have default language
									break;
								}
							}
							if (default_info != null) {
								LanguageFileStore store = new LanguageFileStore(currentContext);
								// A matching archive is already on the device, so it is patched
								// into the city database with determinate progress. Otherwise the
								// pack is downloaded.
								if (store.languageFiles.contains(default_info)) {
									// we have archive with actual language pack. Should apply it to the database
									SplashFragment fragment = (SplashFragment) fragmentManager.findFragmentByTag("FragmentSplash");
									if (fragment != null) {
										// on splash screen we use retained Task with retained ProgressFragment
										TaskProgressFragment progressFragment = new TaskProgressFragment((byte) 0);
										// startPatch receives the city database path, the language
										// file path for this language and version, the archive
										// path, the progress holder and the language info.
										getUpdater().startPatch(database.getPath(),
												store.getLanguageFilePath(Language.fromIndex(default_info.languageIndex), default_info.version),
												store.getFilePath(default_info), progressFragment, default_info);
										progressFragment.setTargetFragment(fragment, 0);
										fragmentManager.beginTransaction()
												.add(progressFragment, "PDIPTTaskHolderRetainedFragmentForSplashScreen")
												.commit();
									} else {
										//otherwise we use simple ProgressFragment
										ProgressDialogFragment progressDialogFragment = new DeterminateProgressTask(currentContext);
										getUpdater().startPatch(database.getPath(),
												store.getLanguageFilePath(Language.fromIndex(default_info.languageIndex), default_info.version),
												store.getFilePath(default_info), progressDialogFragment, default_info);
										progressDialogFragment.setCancelable(false);
										progressDialogFragment.show(fragmentManager, "PDIPT");
									}
								} else {
									//no we dont, should download it
									downloadLanguage();
								}
							}
						} else {
							// Any other set of two or more languages asks whether to patch all
							// installed packages.
							if (fragmentManager != null) {
								new PatchPackagesDialog(currentContext, this).show(fragmentManager, "PPQT");
							}
						}
					} else { //languages.size() == 1
						// One installed language is enough, so the data counts as ready.
						dataReady = true;
						openMain();
					}
				}
			} else {
				downloadLanguage();
			}
			running = false;
		}else {
			running = true;
		}
	}

	public final void downloadLanguage() {
		// Downloads the device default language. "DLLPT" is passed to the updater as a tag.
		Language langToDownload = Language.getDefault();
		getUpdater().updateLanguage("DLLPT", langToDownload);
	}

	private boolean needsPreparation() {
		// Returns true when the file is missing, outdated or cannot be opened read-only. A stored
		// version of 23 sets upgrading, deletes the file and returns true. Version 24 opens,
		// closes and returns false. A SQLiteException leaves checkDatabase null and returns true.
		boolean prepared = false;
		File f = new File(dbPath);
		boolean exists = f.exists();
		if (exists) {
			SQLiteDatabase checkDatabase = null;
			try {
				String myPath = dbPath;
				checkDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
				int dbVersion = checkDatabase.getVersion();
				if (dbVersion != DATABASE_VERSION) {
					upgrading = true;
					getClass().getName();
					String upgradeNotice = currentContext.getResources().getString(R.string.info_database_upgrade_1)
							+ String.valueOf(dbVersion)
							+ currentContext.getResources().getString(R.string.info_database_upgrade_2) + String.valueOf(DATABASE_VERSION);
					// The handle is closed before the file is deleted. Setting it to null makes
					// the check below report that preparation is needed.
					checkDatabase.close();
					checkDatabase = null;
					// remove outdated database, it is unpacked from assets again
					f = new File(dbPath);
					if (f.exists()) {
						f.delete();
					}
				}
			} catch (SQLiteException e) {
				// we might create database as usual
			}
			if (checkDatabase != null) {
				checkDatabase.close();
				prepared = true;
			} else {
				prepared = false;
			}
			return !prepared;
		}
		return !exists;
	}

	/**
	 * Both DAOs share one handle. It is called again after unpacking, so the DAOs point at the new
	 * file.
	 */
	private void openDaos() throws SQLException {
		database = getReadableDatabase();
		cityDao = new CityDao(database, currentContext);
		countryDao = new CountryDao(database, currentContext);
	}

	@Override
	public final synchronized void close() {
		// openDaos must have run before this, since both DAO fields are used without a null check.
		// Clearing their database fields drops their references to the closed handle.
		if (database != null) {
			database.close();
		}
		cityDao.database = null;
		countryDao.database = null;
		super.close();
	}


	/* "Pure" boilerplate methods */


	@Override
	public final void onCreate(SQLiteDatabase db) {
		// no need for us to do something here
		// if needed, app should copy database from assets
	}

	/**
	 * A version mismatch is handled in needsPreparation, which deletes the file before the helper
	 * opens it, so the helper only sees a new file.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// we will not upgrade database here
		// if needed, app should copy new version of db to application files directory
	}


	/* Progress Dialog Fragment Subclasses */


	public final static class ExtractionProgressTask extends ProgressDialogFragment {

		/**
		 * Fragments are recreated through the public no-argument constructor. The context
		 * constructor passes the context on to ProgressDialogFragment.
		 */
		public ExtractionProgressTask() {
		}

		public ExtractionProgressTask(Context context) {
			super(context);
		}

		/**
		 * A horizontal 0–100 bar that matches the percentages UnpackDatabaseTask publishes.
		 */
		@Override
		public final ProgressDialog createProgressDialog(ProgressDialog progress, Context context) {
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setCancelable(false);
			progress.setIndeterminate(false);
			progress.setMax(100);
			progress.setProgress(0);
			return progress;
		}
	}

	/**
	 * An indeterminate spinner, shown while CheckDatabaseTask runs.
	 */
	public final static class PrepareProgressTask extends ProgressDialogFragment {

		public PrepareProgressTask() {
		}

		public PrepareProgressTask(Context context) {
			super(context);
		}

		@Override
		public final ProgressDialog createProgressDialog(ProgressDialog progress, Context context) {
			// The context can be null when the fragment is recreated, so the message is set only
			// when a context is present.
			if (context != null) {
				progress.setMessage(context.getResources().getString(R.string.text_prepearing));
			}
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			return progress;
		}
	}

	/**
	 * A horizontal 0–100 bar, passed to the updater when a language pack is patched in.
	 */
	public final static class DeterminateProgressTask extends ProgressDialogFragment {
		public DeterminateProgressTask() {
		}

		public DeterminateProgressTask(Context context) {
			super(context);
		}

		@Override
		public final ProgressDialog createProgressDialog(ProgressDialog progress, Context context) {
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setCancelable(false);
			progress.setIndeterminate(false);
			progress.setMax(100);
			progress.setProgress(0);
			return progress;
		}
	}

	/**
	 * Shown when the local language must be downloaded but the device is offline. data is expected
	 * to hold the CityDatabase.
	 */
	public static final class DownloadLangDialog extends ContextDialog {

		public DownloadLangDialog() {
			super();
		}

		public DownloadLangDialog(Context context, Object data) {
			super(context, data);
		}

		@Override
		public final Dialog createDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.dialog_download_local_lang_question_title)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { // no default behavior for positive button, the dialog must not be closed on click
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							onCancel(dialog);
						}
					});
			final AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					// Here we override onClickListener, because we need to leave
					// dialog open if no internet connection detected
					Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					// If the positive button cannot be found, the dialog closes instead of staying
					// open.
					if (button == null) {
						dismiss();
					} else {
						// This listener replaces the builder's positive action. The dialog closes
						// only after a download starts, so the user can retry after connecting.
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (data == null || !(data instanceof CityDatabase)) {
									dismiss();
									return;
								}
								final CityDatabase database = (CityDatabase) data;
								if (AppSettings.checkInternetConnection(context)) {
									database.downloadLanguage();
									dismiss();
								}
							}
						});
					}
				}
			});
			return alertDialog;
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			AppSettings.setDefaultLanguage(context);
			Toast.makeText(context, R.string.text_warning_you_will_need_download_lang_by_yourself, Toast.LENGTH_LONG).show();
			dismiss();
			if (data != null && data instanceof CityDatabase) {
				final CityDatabase database = (CityDatabase) data;
				database.openMain();
			}
		}
	}

	/**
	 * Asks whether to patch all installed language packages. data is expected to hold the
	 * CityDatabase.
	 */
	public static final class PatchPackagesDialog extends BaseDialog {
		public PatchPackagesDialog() {
		}

		public PatchPackagesDialog(Context context, Object data) {
			super(context.getString(R.string.dialog_patch_pachages_question_title), context, data);
		}

		@Override
		public final void onPositive() {
			if (data == null || !(data instanceof CityDatabase)) {
				dismiss();
				return;
			}
			final CityDatabase database = (CityDatabase) data;
			if (database.fragmentManager != null) {
				SplashFragment fragment = (SplashFragment) database.fragmentManager.findFragmentByTag("FragmentSplash");
				if (fragment != null) {
					TaskProgressFragment progressFragment = new TaskProgressFragment((byte) 0);
					if (database.getUpdater().updateInstalled(progressFragment)) {
						progressFragment.setTargetFragment(fragment, 0);
						database.fragmentManager.beginTransaction()
								.add(progressFragment, "PDIPTTaskHolderRetainedFragmentForSplashScreen")
								.commit();
					}
				} else {
					ProgressDialogFragment progressDialogFragment = new DeterminateProgressTask(database.currentContext);
					if (database.getUpdater().updateInstalled(progressDialogFragment)) {
						progressDialogFragment.setCancelable(false);
						progressDialogFragment.show(database.fragmentManager, "PDIPT");
					}
				}
			}
			dismiss();
		}

		@Override
		public final void onNegative() {
			if (data == null || !(data instanceof CityDatabase)) {
				dismiss();
				return;
			}
			final CityDatabase database = (CityDatabase) data;
			Toast.makeText(database.currentContext, R.string.text_warning_you_will_need_download_all_langs_by_yourself, Toast.LENGTH_LONG).show();
			LanguageDatabase languageDatabase = new LanguageDatabase(database.currentContext);
			languageDatabase.deleteOtherLanguages();
			AppSettings.setDefaultLanguage(database.currentContext);
			languageDatabase.close();
			database.openMain();
			dismiss();
		}
	}


	/* Background Task Subclasses */


	private abstract static class DatabaseTask extends BackgroundTask<Void> {
		/**
		 * Returned by getTitle as the progress title.
		 */
		protected final String message;
		protected CityDatabase database;

		public DatabaseTask(String message) {
			this.message = message;
		}

		/**
		 * Any argument that is not a CityDatabase is ignored, so database keeps its earlier value.
		 * getResult returns the same object.
		 */
		@Override
		public final void setResult(Object result) {
			if (result instanceof CityDatabase) {
				this.database = (CityDatabase) result;
			}
		}

		@Override
		public final Object getResult() {
			return database;
		}

		@Override
		public final String getTitle() {
			return message;
		}
	}

	private static final class UnpackDatabaseTask extends DatabaseTask {

		public UnpackDatabaseTask(String message) {
			super(message);
		}

		/**
		 * Works in two phases. First it joins the asset chunks cities.db3.gz_1, _2, and so on into
		 * a temporary .gz file (0–10%). Then it gunzips that file into the database path (10–100%)
		 * and reopens the DAOs. Any Exception is caught, and compute returns null.
		 */
		@Override
		public final Object compute() {
			try {
				if (database != null) {
					AssetManager assetManager = database.currentContext.getAssets();
					//Get an output stream for writing to the system folder

					String tempPath = database.dbPath + ".gz";
					OutputStream myOutput = new FileOutputStream(tempPath);
					float progress = 0.0f;
					// Copying the chunks is weighted so that 70 chunks add up to roughly 10
					// percent, about 0.14 per chunk.
					float part = 10.0f / 70.0f; // = 0.143f;

					//Prepare a copy buffer
					byte[] buffer = new byte[1024];

					//Copy the file from assets to system folder
					int length;

					//Copy the file
					String[] list = assetManager.list("");
					// Sorting is required for the binarySearch that checks whether each chunk
					// exists.
					Arrays.sort(list);

					try {
						InputStream myInput = null;
						// Chunk numbers start at 1 and are capped by the number of asset entries.
						// The loop stops at the first missing number, so assets _1 to _3 are
						// copied and _4 ends the loop.
						for (int i = 1; i <= list.length; i++) {
							String fileName = database.dbFileName + String.format(".gz_%d", i);
							int index = Arrays.binarySearch(list, fileName); //searching for filename in array, negative if not found
							if (index < 0) {
								break;
							}
							myInput = assetManager.open(fileName);
							try {
								while ((length = myInput.read(buffer)) != -1) {
									// Cancelling only ends the current chunk's read loop. Later
									// chunks break on their first read, and the check after the
									// copy skips extraction.
									if (isCancelled()) {
										break;
									}
									myOutput.write(buffer, 0, length);
								}
								progress += part;
								// The value is truncated, so with about 0.143 per chunk the bar
								// shows 1% only after the seventh chunk.
								publishProgress((int) progress);
							} finally {
								//Close the streams
								myInput.close();
							}
						}
						myOutput.flush();
					} finally {
						myOutput.close();
					}
					if (!isCancelled()) {
						float extractProgress = 10.0f;
						int current_progress = 10;

						publishProgress(current_progress);
						myOutput = new FileOutputStream(database.dbPath);
						File databaseTemp = new File(tempPath);
						// The unpacked size is estimated as three times the compressed size, in 1
						// KiB units to match the buffer. A 2048 KiB archive gives 6144 units, so
						// each full read adds about 0.0146%. Short reads make this an estimate.
						float decompressedDatabaseLength = databaseTemp.length() * 3.0f / 1024.0f;
						part = 90.0f / decompressedDatabaseLength; // % increment of extract progress (which takes 9/10 of all task progress)
						FileInputStream fin = new FileInputStream(tempPath);
						BufferedInputStream bis = new BufferedInputStream(fin);
						GZIPInputStream myInput = new GZIPInputStream(bis);
						int size;
						try {
							while ((size = myInput.read(buffer)) > 0) {
								if (isCancelled()) {
									break;
								}
								myOutput.write(buffer, 0, size);
								extractProgress += part;
								// A percentage is published only when its integer part changes,
								// which limits updates to about 90.
								if (current_progress != (int) extractProgress) {
									current_progress = (int) extractProgress;
									publishProgress(current_progress);
								}
							}
						} finally {
							//Close the streams
							myInput.close();
							myOutput.close();
						}

						// The temporary archive is removed once extraction has finished.
						File file = new File(tempPath);
						if (file.exists()) {
							file.delete();
						}

						// The DAOs reopen on the newly written file, replacing the handle opened
						// before unpacking.
						database.openDaos();
					}
				}
			} catch (Exception e) {
				com.b.a.a_2.a(e);
			}
			return null;
		}

		@Override
		public final void setArgs(Object args) {
			if (listener == null) {
				if (database != null && database.currentContext != null) {
					Toast.makeText(database.currentContext, R.string.text_toast_database_preparation_finished, Toast.LENGTH_LONG).show();
				}
			}
			if (database != null) {
				database.getUpdater().openDatabase();
				database.checkLanguagePacks();
			}
		}
	}

	private static final class CheckDatabaseTask extends DatabaseTask {

		public CheckDatabaseTask(String message) {
			super(message);
		}

		/**
		 * Without a bound database it returns at once. If the language list is empty, the updater
		 * database is reopened and the list read again.
		 */
		@Override
		public final Object compute() {
			if (database == null) {
				return null;
			}
			LanguageUpdater languageUpdater = database.getUpdater();
			List<Language> languageList = languageUpdater.localDb.getLanguageList();
			if (languageList.size() == 0) {
				languageUpdater.openDatabase();
				languageList = languageUpdater.localDb.getLanguageList();
			}
			if (languageList.size() == 0) {
				return null;
			}
			// Integer division: with three languages each step adds 33, so the bar ends at 99.
			int progressPart = 100 / languageList.size();
			int progressCounter = 0;
			// drop language entries that have no cities in the database
			for (Language currentLanguage : languageList) {
				int count = database.countCitiesFor(currentLanguage);
				// countCitiesFor returns 0 after an SQL error too, so such an error also deletes
				// that language's entry.
				if (count == 0) {
					if (languageUpdater.localDb != null) {
						languageUpdater.localDb.deleteLanguage(currentLanguage.index);
					}
				}
				progressCounter += progressPart;
				listener.setProgress(progressCounter);
			}

			List<Language> currentAvailbleLangList = languageUpdater.localDb.getLanguageList();
			if (currentAvailbleLangList.size() == 0) {
				return null;
			}
			// An unset language, or one no longer available, becomes the first remaining language.
			if (TextUtils.isEmpty(AppSettings.getLanguage(database.currentContext))) {
				AppSettings.setLanguage(currentAvailbleLangList.get(0), database.currentContext);
			} else {
				Language currentSettingsLanguage = Language.fromCode(AppSettings.getLanguage(database.currentContext));
				if (!currentAvailbleLangList.contains(currentSettingsLanguage)) {
					AppSettings.setLanguage(currentAvailbleLangList.get(0), database.currentContext);
				}
			}

			// languageUpdater is the same object as database.updater. Setting the field to null
			// makes getUpdater build a fresh updater afterwards.
			languageUpdater.closeDatabase();
			if (database.updater != null) {
				database.updater.closeDatabase();
				database.updater = null;
			}

			DataMigrator.migrate(database.currentContext);

			try {
				// Waits one second before returning. An interruption is ignored.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// interruption is ignored
			}
			return null;
		}

		@Override
		public final void setArgs(Object args) {
			if (listener == null) {
				if (database != null && database.currentContext != null) {
					Toast.makeText(database.currentContext, R.string.text_toast_database_preparation_finished, Toast.LENGTH_LONG).show();
				}
			}
			if (database != null) {
				database.dataReady = true;
				database.openMain();
			}
		}
	}


	/*"Domain" methods */


	public final LanguageUpdater getUpdater() {
		// The updater is created once, but context and fragment manager are copied over on each
		// call, so it uses the latest ones set by getInstance.
		if (updater == null) {
			updater = new LanguageUpdater(this, currentContext, fragmentManager);
		}
		updater.context = currentContext;
		updater.fragmentManager = fragmentManager;
		return updater;
	}

	/**
	 * Loads a city in the current language. A blank translation is replaced by the placeholder
	 * text. An SQL error gives an empty FlaggedText.
	 */
	public final FlaggedText getCityInfo(int id) {
		FlaggedText city = null;
		try {
			final Language language = settings.getLanguage();
			city = cityDao.getCity(id, language);
			final String translation = city.getText(language);
			if (TextUtils.isEmpty(translation)) {
				city.setName(language, currentContext.getString(R.string.text_no_translaction));
			}
		} catch (SQLException exception) {
			logError(exception);
			city = new FlaggedText();
		}
		return city;
	}

	/**
	 * Counts cities by first letter in one aggregate row. For letters {A, B} the query selects
	 * SUM(case when substr(name,1,1)="A" ...) as count_0 and the same for "B" as count_1, over
	 * rows whose name is not empty and that match the filter's and-clause.
	 */
	public final int[] countByLetter() {
		int[] countByLetter;
		try {
			final CityDao cityDao = this.cityDao;
			final Language language = settings.getLanguage();
			final SqlFilter filter = settings.getQuery();
			cityDao.checkOpen();
			final SQLiteDatabase db = cityDao.getDatabase();
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT ");
			Character[] letters = language.flagChars;
			int length = letters.length;
			int index = 0;
			for (Character letter : letters) {
				String letterText = letter.toString();
				// One SUM column per letter, for example count_0 for the first letter and count_1
				// for the second. The result array therefore lines up with language.flagChars by
				// index.
				builder.append("SUM(case when (substr(" + language.columns.nameColumn + ", 1, 1) = \"" + letterText
						+ "\") then 1 else 0 end) as count_" + String.valueOf(index));
				if (index + 1 != length) {
					builder.append(", ");
				}
				index++;
			}
			Cursor cursor = db.rawQuery(builder.append(" from cities")
					.append(" where " + language.columns.nameColumn + " != \"\" " + filter.getAndClause()).toString(), null);
			// A null cursor or an empty result gives an empty array. The same happens after an SQL
			// error.
			if (cursor == null) {
				countByLetter = new int[0];
			} else if (!cursor.moveToFirst()) {
				cursor.close();
				countByLetter = new int[0];
			} else {
				int lettersCount = language.flagChars.length;
				countByLetter = new int[lettersCount];
				for (int i = 0; i < lettersCount; i++) {
					countByLetter[i] = cursor.getInt(cursor.getColumnIndex("count_" + String.valueOf(i)));
				}
				cursor.close();
			}
		} catch (SQLException e) {
			logError(e);
			countByLetter = new int[] {};
		}
		return countByLetter;
	}

	/**
	 * An empty prefix returns all filtered cities ordered by name. Otherwise rows are matched on
	 * their first N characters, with N and the formatted prefix bound as the two arguments, such
	 * as "3" and a three-character name. The cursor is null after an error, and the caller must
	 * close it.
	 */
	public final Cursor queryCities(String prefix, int[] citiesToExclude) {
		Cursor cities = null;
		try {
			final CityDao cityDao = this.cityDao;
			final Language language = settings.getLanguage();
			final SqlFilter filter = settings.getQuery();
			cityDao.checkOpen();
			if (TextUtils.isEmpty(prefix)) {
				cityDao.checkOpen();
				String select = CityDao.selectColumns(language);
				String where = CityDao.whereClause(language, filter);
				String order = language.columns.nameColumn;
				cities = cityDao.getDatabase().rawQuery(select + " where " + where + " order by " + order, null);
			} else {
				String name = CityDao.formatName(prefix);
				String select = CityDao.selectColumns(language);
				StringBuilder where = new StringBuilder(" substr(" + language.columns.nameColumn + ", 1 , ?) = ? ");
				if (citiesToExclude != null && citiesToExclude.length != 0) {
					where.append(CityDao.excludeIdsClause(citiesToExclude));
				}
				where.append(" and " + CityDao.whereClause(language, filter));
				String order = language.columns.nameColumn;
				String[] args = {String.valueOf(name.length()), name};
				cities = cityDao.getDatabase().rawQuery(select + " where " + where.toString() + " order by " + order, args);
			}
		} catch (SQLException e) {
			logError(e);
		}
		return cities;
	}

	/**
	 * Delegates to CityDao with the current language and filter. The result is null after an SQL
	 * error.
	 */
	public final Cursor queryCityPage(String prefix, int cityCount) {
		Cursor cityIds;
		try {
			final Language language = settings.getLanguage();
			final SqlFilter filter = settings.getQuery();
			cityIds = cityDao.queryCityIds(prefix, cityCount, language, filter);
		} catch (SQLException e) {
			logError(e);
			cityIds = null;
		}
		return cityIds;
	}

	/**
	 * Uses the same prefix rule as queryCities, without exclusions. The result stays 0 after an
	 * SQL error.
	 */
	public final int countCities(String prefix) {
		int citiesCount = 0;
		try {
			final CityDao cityDao = this.cityDao;
			final Language language = settings.getLanguage();
			final SqlFilter filter = settings.getQuery();
			if (TextUtils.isEmpty(prefix)) {
				citiesCount = cityDao.queryCount("select count(*) from cities where " + CityDao.whereClause(language, filter),
						null);
			} else {
				String name = CityDao.formatName(prefix);
				citiesCount = cityDao.queryCount("select count(*) from cities where substr(" + language.columns.nameColumn
						+ ", 1 , ?) = ?  and " + CityDao.whereClause(language, filter),
						new String[]{String.valueOf(name.length()), name.toString()});
			}
		} catch (SQLException e) {
			logError(e);
		}
		return citiesCount;
	}

	/**
	 * Declares SQLException but catches it itself, returning an empty CityRow. A blank title is
	 * replaced by the placeholder text.
	 */
	public final CityRow getCityDetails(int cityId) throws SQLException  {
		CityRow city;
		try {
			final Language language = settings.getLanguage();
			city = cityDao.getCityInfo(cityId, language);
			final String title = city.title;
			if (TextUtils.isEmpty(title)) {
				city.title = currentContext.getString(R.string.text_no_translaction);
			}
		} catch (SQLException exception) {
			logError(exception);
			city = new CityRow();
		}
		return city;
	}

	/**
	 * An SQL error gives an empty array, not null.
	 */
	public final CityRow[] searchCities(String prefix) {
		CityRow[] searchResult;
		try {
			final Language language = settings.getLanguage();
			final SqlFilter filter = settings.getQuery();
			searchResult = cityDao.searchCities(prefix, language, filter);
		} catch (SQLException e) {
			logError(e);
			searchResult = new CityRow[]{};
		}
		return searchResult;
	}

	/**
	 * The count comes from CityDao.nextId for that language.
	 */
	public final int countCitiesFor(Language language) {
		int cities;
		try {
			cities = cityDao.nextId(language);
		} catch (SQLException e) {
			logError(e);
			cities = 0;
		}
		return cities;
	}

	/**
	 * Clears the name, sort and wiki columns of every row that has a name in this language. It
	 * then drops the index index_<code>_sort, but only if sqlite_master lists it, because DROP
	 * INDEX without IF EXISTS fails when the index is missing.
	 */
	public final void resetLanguage(Language language) {
		try {
			final CityDao cityDao = this.cityDao;
			cityDao.checkOpen();
			cityDao.getDatabase().execSQL("update cities set " + language.columns.nameColumn + " = null, "
					+ language.columns.sortColumn + " = null, " + language.columns.wikiColumn
					+ " = null  where " + language.columns.nameColumn + " != \"\"");
			cityDao.checkOpen();
			if (cityDao.queryCount("SELECT count(*) FROM sqlite_master where type='index' and name = 'index_" + language.code + "_sort'",
					null) != 0) {
				cityDao.getDatabase().execSQL("drop index  index_" + language.code + "_sort");
			}
		} catch (SQLException e) {
			logError(e);
		}
	}

	/**
	 * The list is null after an SQL error.
	 */
	public final ArrayList<LanguageOption> getCityList(int cityId, LanguageInfo[] langs) {
		ArrayList<LanguageOption> generate;

		try {
			final Language language = settings.getLanguage();
			generate = cityDao.loadLocalizedNames(cityId, langs, language);
		} catch (SQLException e) {
			logError(e);
			generate = null;
		}
		return generate;
	}

	/**
	 * Reads one country row by id, bound as a parameter. An SQL error gives an empty Country.
	 */
	public final Country getCountry(int countryId) {
		Country country = null;
		try {
			final CountryDao countryDao = this.countryDao;
			final Language language = settings.getLanguage();
			final Context context = currentContext;
			countryDao.checkOpen();
			Cursor cursor = countryDao.getDatabase().rawQuery("select * from countries where _id = ?",
					new String[]{String.valueOf(countryId)});
			countryDao.checkCursor(cursor);
			cursor.moveToFirst();
			country = CountryDao.readCountry(cursor, language, context);
			cursor.close();
		} catch (SQLException e) {
			logError(e);
			country = new Country();
		}
		return country;
	}

	/**
	 * Same prefix rule as queryCities, on country names. An empty query lists every country with
	 * its id, name and flag, ordered by name. The cursor is null after an error.
	 */
	public final Cursor queryCountries(String query) {
		Cursor cursor;
		try {
			final CountryDao countryDao = this.countryDao;
			final Language language = settings.getLanguage();
			countryDao.checkOpen();
			if (TextUtils.isEmpty(query)) {
				countryDao.checkOpen();
				cursor = countryDao.getDatabase().query("countries",
						new String[]{"_id", language.columns.nameColumn, "flag"}, null, null, null, null,
						language.columns.nameColumn);
			} else {
				String name = CityDao.formatName(query);
				cursor = countryDao.getDatabase()
						.rawQuery("select _id, " + language.columns.nameColumn + ", flag from countries where substr("
								+ language.columns.nameColumn + ", 1 , ?) = ? order by " + language.columns.nameColumn,
								new String[]{String.valueOf(name.length()), name});
			}
		} catch (SQLException e) {
			logError(e);
			cursor = null;
		}
		return cursor;
	}

	/**
	 * The array is sized from the row count. Because moveToNext starts before the first row,
	 * getPosition gives indexes from 0 up. The result is null after an SQL error.
	 */
	public final SelectableCountry[] getCountryNames() {
		SelectableCountry[] names;
		try {
			final CountryDao countryDao = this.countryDao;
			final Language language = settings.getLanguage();
			countryDao.checkOpen();
			Cursor cursor = countryDao.getDatabase().query("countries",
					new String[]{"_id", language.columns.nameColumn}, null, null, null, null, language.columns.nameColumn);
			countryDao.checkCursor(cursor);
			names = new SelectableCountry[cursor.getCount()];
			while (cursor.moveToNext()) {
				names[cursor.getPosition()] = new SelectableCountry(cursor.getInt(cursor.getColumnIndex("_id")),
						cursor.getString(cursor.getColumnIndex(language.columns.nameColumn)));
			}
			cursor.close();
		} catch (SQLException e) {
			logError(e);
			names = null;
		}
		return names;
	}

	/**
	 * Builds a bracketed, comma-separated list of country names ordered by name, for example "(X,
	 * Y)" for two ids. The result is null after an SQL error.
	 */
	public final String getCountryNameList(Vector<Integer> countryIds) {
		String names = null;
		try {
			final CountryDao countryDao = this.countryDao;
			final Language language = settings.getLanguage();
			countryDao.checkOpen();
			StringBuilder builder = new StringBuilder("(");
			String sql = countryIds.size() == 0 ? ""
					: "select " + language.columns.nameColumn + " from countries where "
					+ SelectableCountry.buildInClause(countryIds, "_id") + " order by " + language.columns.nameColumn;
			Cursor cursor = countryDao.getDatabase().rawQuery(sql, null);
			if (cursor == null) {
				names = "";
			} else {
				int count = cursor.getCount();
				while (cursor.moveToNext()) {
					builder.append(cursor.getString(cursor.getColumnIndex(language.columns.nameColumn)));
					if (cursor.getPosition() + 1 != count) {
						builder.append(", ");
					}
				}
				builder.append(")");
				cursor.close();
				names = builder.toString();
			}
		} catch (SQLException e) {
			logError(e);
		}
		return names;
	}

	/**
	 * Uses the shared database handle directly rather than a DAO. The result is an empty string
	 * after an error.
	 */
	public final String getCountryLabel(int countryId) {
		String countryName;
		try {
			final Language language = settings.getLanguage();
			countryName= CountryDao.getCountryName(database, countryId, language, currentContext);
		} catch (SQLException e) {
			logError(e);
			countryName = "";
		}
		return countryName;
	}

	/**
	 * Returns every country id in the region, or an empty Vector after an SQL error.
	 */
	public final Vector<Integer> getCountryIdsByRegion(int region) {
		Vector<Integer> countryIds;
		try {
			final CountryDao countryDao = this.countryDao;
			countryDao.checkOpen();
			Cursor cursor = countryDao.getDatabase()
					.rawQuery("select _id  from countries where region = ?", new String[]{String.valueOf(region)});
			countryDao.checkCursor(cursor);
			countryIds = new Vector<Integer>();
			while (cursor.moveToNext()) {
				countryIds.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
			}
			cursor.close();
		} catch (SQLException e) {
			logError(e);
			countryIds = new Vector<Integer>();
		}
		return countryIds;
	}

	/**
	 * The list is null after an SQL error.
	 */
	public final ArrayList<LanguageOption> getCountryList(int countryId, LanguageInfo[] translations) {
		ArrayList<LanguageOption> generate;
		try {
			final Language language = settings.getLanguage();
			generate = countryDao.loadLocalizedNames(countryId, translations, language);
		} catch (SQLException exc) {
			logError(exc);
			return null;
		}
		return generate;
	}

	/**
	 * The data is marked ready before navigating, so isDataReady is true even when no splash
	 * fragment exists. With one, ActivityMain starts with CLEAR_TOP and the splash activity is
	 * finished.
	 */
	public final void openMain() {
		markReady();
		if (fragmentManager != null) {

			SplashFragment fragment = (SplashFragment) fragmentManager.findFragmentByTag("FragmentSplash");
			if (fragment != null) {
				Intent intent = new Intent(fragment.getActivity(), ActivityMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				fragment.startActivity(intent);

				fragment.getActivity().finish();
			}
		}
	}

	/**
	 * Synchronized on this instance, together with markReady.
	 */
	public final synchronized boolean isDataReady() {
		return dataReady;
	}

	public final synchronized void markReady() {
		dataReady = true;
	}
}
