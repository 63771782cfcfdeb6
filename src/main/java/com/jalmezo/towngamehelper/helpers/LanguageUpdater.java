/*
 * Coordinates installing, reinstalling and removing city-name translations. downloadLanguage puts
 * a LanguageDownloadTask on a TaskListener with this object as callback. When the download
 * succeeds, onLanguageDownloaded calls startPatch, which puts a LanguagePatchTask on the same
 * listener to unpack the archive into the city database. updateLanguage picks the host for that
 * chain, and updateInstalled replays it for the languages recorded in LanguageDatabase. The tasks
 * reach the shared CityDatabase, LanguageDatabase and LanguageFileStore by receiving this updater
 * through setResult.
 */
package com.jalmezo.towngamehelper.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.db.LanguageDatabase;
import com.jalmezo.towngamehelper.gui.AppSettings;
import com.jalmezo.towngamehelper.gui.BackgroundTask;
import com.jalmezo.towngamehelper.gui.ProgressDialogFragment;
import com.jalmezo.towngamehelper.gui.SplashFragment;
import com.jalmezo.towngamehelper.gui.Task;
import com.jalmezo.towngamehelper.gui.TaskProgressFragment;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.LanguageInfo;

import java.util.ArrayList;
import java.util.Arrays;

public final class LanguageUpdater implements LanguageDownloadTask.DownloadCallback {
	public Context context;
	public FragmentManager fragmentManager;
	public final LanguageDatabase localDb;
	/**
	 * Notified when a language is installed or removed; it is null when built with the second
	 * constructor.
	 */
	final Completable listener;
	final LanguageFileStore storage;
	final CityDatabase database;

	/**
	 * Indeterminate spinner that the user cannot cancel.
	 */
	public static final class ProcessingDialog extends ProgressDialogFragment {

		public ProcessingDialog() {
			super();
		}

		public ProcessingDialog(final Context context) {
			super(context);
		}

		@Override
		public final ProgressDialog createProgressDialog(final ProgressDialog dialog,
				final Context context) {
			dialog.setMessage(context.getString(R.string.text_processing));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			
			return dialog;
		}
	}
	
	/**
	 * Determinate bar from 0 to 100 that cannot be cancelled. A null dialog comes back as null
	 * without setup.
	 */
	public static final class PatchProgressDialog extends ProgressDialogFragment {

		public PatchProgressDialog() {
			super();
		}

		public PatchProgressDialog(final Context context) {
			super(context);
		}

		@Override
		public final ProgressDialog createProgressDialog(final ProgressDialog dialog,
				final Context context) {
			if (dialog == null) {
				return null;
			}
			dialog.setCancelable(false);
			dialog.setIndeterminate(false);
			dialog.setMax(100);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			
			return dialog;
		}
	}
	
	public interface Completable {
		void complete ();
	}

	public LanguageUpdater(final Context context, FragmentManager fragmentManager, Completable listener) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.listener = listener;
		// Uses the CityDatabase instance with an English filter; the other constructor takes a
		// database from the caller instead.
		database = CityDatabase.getInstance(context, fragmentManager, new CityFilter(Language.ENGLISH));
		localDb = new LanguageDatabase(context);
		storage = new LanguageFileStore(context);
	}
	
	public LanguageUpdater(final CityDatabase database, final Context context, FragmentManager fragmentManager) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.listener = null;
		this.database = database;
		localDb = new LanguageDatabase(context);
		storage = new LanguageFileStore(context);
	}

	/**
	 * Only seeds LanguageDatabase with its default entry; nothing else is opened here.
	 */
	public final void openDatabase() {
		if (localDb!=null)
			localDb.addDefaultLanguage();
	}

	public final void closeDatabase() {
		if (localDb!=null)
			localDb.close();
	}

	/**
	 * Removes one installed language. As an inner class, its bare context is the enclosing
	 * updater's. All other state comes from the updater set through setResult, and without one,
	 * compute and setArgs do nothing.
	 */
	public final class PatchTask extends BackgroundTask<Void> {
		private LanguageUpdater updater;
		private final LanguageInfo info;
		private final String title;

		public PatchTask(final LanguageInfo info, final String title) {
			this.info = info;
			this.title = title;
		}

		@Override
		public final Object compute() {
			if (updater!=null) {
				if (updater.database!=null)
					updater.database.resetLanguage(Language.fromIndex(info.languageIndex));
				if (updater.storage!=null)
					updater.storage.deleteLanguageFile(Language.fromIndex(info.languageIndex), info.version);
				if (updater.localDb!=null)
					updater.localDb.deleteLanguage(info.languageIndex);
			}
			return null;
		}

		@Override
		public final void setArgs(final Object result) {
			if (updater != null) {
				if (updater.listener!=null)
					updater.listener.complete();
				if (updater.localDb!=null) {
					final LanguageInfo[] langs = updater.localDb.getLanguages();
					// After removal, the first remaining recorded language becomes the app
					// language. With none left, a warning is shown and the default entry is
					// restored.
					if (langs!=null && langs.length>0) {
						AppSettings.setLanguage(Language.fromIndex(langs[0].languageIndex), updater.context);
					} else {
						Toast.makeText(context, R.string.warning_no_translation, Toast.LENGTH_LONG).show();
						updater.localDb.addDefaultLanguage();
					}
				}
			}
		}

		@Override
		public final void setResult(final Object result) {
			if (result instanceof LanguageUpdater) {
				this.updater = (LanguageUpdater)result;
			}
		}

		@Override
		public final Object getResult() {
			return updater;
		}

		@Override
		public final String getTitle() {
			return title;
		}
	}

	/**
	 * Marks the city database ready; the patch task calls this when returning to the main screen
	 * or on cancel.
	 */
	public final void clearCache() {
		if (database!=null)
			database.markReady();
	}

	/**
	 * Always requests version 1. If the splash fragment is showing, the chain runs in a retained
	 * TaskProgressFragment targeted at it and tagged from taskTag. Otherwise a non-cancelable
	 * PatchProgressDialog hosts it under taskTag.
	 */
	public final void updateLanguage(String taskTag, Language language) {
		if (fragmentManager!=null) {
			SplashFragment splash = (SplashFragment)fragmentManager.findFragmentByTag("FragmentSplash");
			if (splash!=null) {
				final TaskProgressFragment taskFragment = new TaskProgressFragment();
				downloadLanguage(language, 1, taskFragment);
				taskFragment.deliverResult(this);
				taskFragment.setTargetFragment(splash, 0);
				fragmentManager.beginTransaction().add(taskFragment,taskTag + "TaskHolderRetainedFragmentForSplashScreen").commit();
			} else {
				ProgressDialogFragment patchDialog = new PatchProgressDialog(context);
				patchDialog.setCancelable(false);
				patchDialog.deliverResult(this);
				downloadLanguage(language, 1, patchDialog);
				patchDialog.show(fragmentManager, taskTag);
			}
		}
	}

	/**
	 * The download task gets this updater as its DownloadCallback, so a successful download
	 * continues to patching.
	 */
	private void downloadLanguage(final Language language, final int version, final Task.TaskListener listener) {
		final LanguageDownloadTask downloader = new LanguageDownloadTask(language,version, context, storage);
		downloader.setResult(this);
		listener.setTask(downloader);
	}
	
	@Override
	public final void onLanguageDownloaded(Language language,
			final int version, final Task.TaskListener listener) {
		// A fresh LanguageInfo with the default words count; the real count is stored after
		// patching. The archive is read from where the download wrote it and unpacked in the same
		// folder under the info's file name.
		LanguageInfo info = new LanguageInfo(language.index, version, LanguageInfo.defaultWordsCount);
		startPatch(database.database.getPath(),
				storage.getLanguageFilePath(language, version),
				storage.getFilePath(info),
				listener,
				info);
	}

	public final void startPatch(final String dbPath, final String languageFilePath, final String patchPath, final Task.TaskListener listener, final LanguageInfo info) {
		final LanguagePatchTask patcher = new LanguagePatchTask(dbPath, languageFilePath, patchPath, context, info);
		patcher.setResult(this);
		listener.setTask(patcher);
	}

	/**
	 * Returns true whenever any language is recorded, even if none of them ends up reinstalled.
	 */
	public final boolean updateInstalled(final Task.TaskListener listener) {
		final LanguageInfo[] langs = localDb.getLanguages();
		boolean hasTranslations = false;
		if (langs!=null && langs.length!=0) {
			hasTranslations = true;
			final boolean connected = AppSettings.checkInternetConnection(context);
			// Sorting relies on LanguageInfo being Comparable.
			Arrays.sort(langs);
			final ArrayList<LanguageInfo> downloaded = storage.languageFiles;
			listener.deliverResult(this);
			for (LanguageInfo info: langs) {
				// Index 0 is skipped and is neither reinstalled nor deleted here.
				if (info.languageIndex!=0) {
					// contains uses LanguageInfo's equals against the files found when storage was
					// constructed. A match is patched from disk. Otherwise the language is
					// downloaded when online, or its record is dropped when offline.
					if (downloaded.contains(info)) {
						startPatch(database.database.getPath(),
							   storage.getLanguageFilePath(Language.fromIndex(info.languageIndex), info.version),
							   storage.getFilePath(info),
							   listener,
							   info);
					} else {
						if (connected) {
							downloadLanguage(Language.fromIndex(info.languageIndex),
											 info.version,
											 listener);
						} else {
							localDb.deleteLanguage(info.languageIndex);
						}
					}
				}
			}
		}
		return hasTranslations;
	}
}
