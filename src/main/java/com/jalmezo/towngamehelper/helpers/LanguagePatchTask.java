/*
 * Background task that installs a downloaded language. It gunzips the archive into a patch file,
 * then drives NativeSQLUpdate to apply it to the city database file in steps, ending the native
 * transaction and building the index on success. setArgs finishes a result of 1 by recounting the
 * language's cities, saving its LanguageInfo, deleting the unpacked patch and, if the app has no
 * language yet, selecting this one. The LanguageUpdater that owns the city and language databases
 * arrives through setResult.
 */
package com.jalmezo.towngamehelper.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.gui.AppSettings;
import com.jalmezo.towngamehelper.gui.BackgroundTask;
import com.jalmezo.towngamehelper.gui.TaskProgressFragment;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.LanguageInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public final class LanguagePatchTask extends BackgroundTask<Integer> {
	private final String archivePath;
	private final Context context;
	private final LanguageInfo info;
	private final String dbPath;
	private final String patchPath;
	private LanguageUpdater updater;

	public LanguagePatchTask(final String dbPath, final String archivePath, final String patchPath, final Context context, final LanguageInfo info) {
		super();
		this.dbPath = dbPath;
		this.archivePath = archivePath;
		this.patchPath = patchPath;
		this.context = context;
		this.info = info;
		updater = null;
	}

	@Override
	public final Object compute() {
		File archiveFile = new File(archivePath);
		File patchFile = new File(patchPath);
		FileInputStream gzippedResponse = null;
		OutputStream ouputStream = null;
		GZIPInputStream gzipInputStream = null;
		try {
			gzippedResponse = new FileInputStream(archiveFile);
			ouputStream = new FileOutputStream(patchFile);
			try {
				gzipInputStream = new GZIPInputStream(new BufferedInputStream(gzippedResponse));
				final byte[] buffer = new byte[1024];
				int readed;
				// GZIPInputStream returns -1 at end of stream, which ends this loop.
				while ((readed = gzipInputStream.read(buffer)) > 0) {
					ouputStream.write(buffer, 0, readed);
				}
			} finally {
				if (gzipInputStream != null)
					gzipInputStream.close();
				gzippedResponse.close();
				ouputStream.close();
			}
		} catch (Exception e) {
			com.b.a.a_2.a(e);
			// a patch that could not be unpacked whole is not applied
			return -1;
		}

		Integer result = 0;
		// A failed prepare cancels the task, so the loop below, guarded by isCancelled, does not
		// run and result stays 0.
		if (!NativeSQLUpdate.prepareForUpdate(dbPath, patchPath, Language.fromIndex(info.languageIndex).code)) {
			cancel();
		}
		int progress = 0;
		// Each native call applies a batch and returns 0 while more remains. progress counts
		// calls, not a percentage, so a run of 10 calls publishes 0..9.
		while (!isCancelled()) {
			result = NativeSQLUpdate.updateLinesForProgress();
			publishProgress(progress++);
			if (result!=0) {
				break;
			}
		}
		// Reached after a cancellation or any nonzero stop value, so the native transaction is
		// ended on every path that gets here. Only result 1 builds the index.
		NativeSQLUpdate.endTransaction();
		if (result==1) {
			NativeSQLUpdate.createIndex();
		}
		// Migration runs whatever the patch result was.
		DataMigrator.migrate(context);
		
		return result;
	}

	@Override
	public final void onPreExecute() {
		if (listener!=null)
			listener.setProgress(0);
	}

	@Override
	public final void setArgs(final Object result) {
		if (result!=null) {
			// equals(1) compares against a boxed Integer, matching compute's Integer return, so
			// results -1 and 0 skip this bookkeeping.
			if (result.equals(1) && updater != null) {
				// database
				info.wordsCount = updater.database.countCitiesFor(Language.fromIndex(info.languageIndex));
				updater.localDb.saveLanguage(info);
				// file
				LanguageFileStore storage = updater.storage;
				new File(storage.folder, info.getFileName()).delete();
				if (updater.listener != null)
					updater.listener.complete();
				// Only sets the app language when none is chosen yet; an existing choice is kept.
				if (TextUtils.isEmpty(AppSettings.getLanguage(updater.context))) {
					AppSettings.setLanguage(Language.fromIndex(info.languageIndex),
							updater.context);
				}
			}
			// Unless the fragment is set to finish on its own, the city database is marked ready
			// again and the UI returns to the main screen.
			if (listener!=null && listener instanceof TaskProgressFragment &&
					!((TaskProgressFragment)listener).finishWhenDone)
			{
				if (updater!=null)
					updater.clearCache();
				((TaskProgressFragment)listener).returnToMain();
			}
		}
	}

    /**
     * Ends the native transaction and marks the city database ready, as the completion path does.
     */
    @Override
	public final void onCancelled() {
    	NativeSQLUpdate.endTransaction();
        Toast.makeText(context, R.string.text_toast_patching_canceled, Toast.LENGTH_LONG).show();
        if (updater!=null)
    	    updater.clearCache();
    }

	@Override
	public final void setResult(final Object result) {
		if (result instanceof LanguageUpdater) {
			this.updater = (LanguageUpdater)(result);
		}
	}

	@Override
	public final Object getResult() {
		return updater;
	}

	@Override
	public final String getTitle() {
		return context.getString(R.string.text_patchig_database,
				Language.fromIndex(info.languageIndex).toString());
	}
}
